// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a mod as Hotwire lists it.
package dev.moon.hotwire.api;

/** A mod Hotwire knows of: whether it is on, and whether it can be switched (a jar in the game folder's mods/). */
public record ModState(String id, String name, String version, boolean on, boolean switchable, boolean library, String copyOf) {
}
