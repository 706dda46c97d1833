// Stand-in for Minecraft's Particle: position, lifetime and age; it dies when its lifetime is up.
package net.minecraft.client.particle;

public abstract class Particle {
    protected double f_107212_, f_107213_, f_107214_;
    protected int f_107225_;
    protected int age;
    private boolean removed;

    protected Particle(double x, double y, double z, int lifetime) {
        f_107212_ = x; f_107213_ = y; f_107214_ = z; f_107225_ = lifetime;
    }

    /** tick */
    public void m_5989_() { if (age++ >= f_107225_) m_107274_(); }
    /** isAlive */
    public boolean m_107276_() { return !removed; }
    /** remove */
    public void m_107274_() { removed = true; }
    /** What the stand-in client prints for this particle in "particles". */
    public String describe() { return getClass().getSimpleName(); }
}
