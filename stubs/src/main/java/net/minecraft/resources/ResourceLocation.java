// Stand-in for Minecraft's ResourceLocation: a namespace:path id, only the members the mod calls.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
        this.namespace = namespace; this.path = path;
    }

    /** "path" alone takes the minecraft namespace. */
    public ResourceLocation(String id) {
        // An id that starts with a colon gets an empty namespace and throws here, whereas
        // Minecraft gives it the minecraft namespace.
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    /** tryParse: null for an invalid id. */
    public static ResourceLocation m_135820_(String id) {
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * This sorts by the whole "namespace:path" string, whereas Minecraft compares paths first and
     * namespaces only to break ties.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
