// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): the kind of store project.
package dev.moon.hotwire.api;

public enum StoreKind {
    MOD;

    /** The store's name for it. */
    public String key() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
