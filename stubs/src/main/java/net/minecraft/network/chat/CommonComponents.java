// Stand-in for Minecraft's CommonComponents: only the shared texts the mod uses.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_130655_ = Component.m_237113_("Done");
    public static final Component f_130656_ = Component.m_237113_("Cancel");
    public static final Component f_237098_ = Component.m_237119_();

    private CommonComponents() {}
}
