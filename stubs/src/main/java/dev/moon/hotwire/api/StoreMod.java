// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a mod in store results.
package dev.moon.hotwire.api;

public record StoreMod(String id, String name, String author, String description, long downloads, String iconUrl, boolean installed, boolean queued) {
}
