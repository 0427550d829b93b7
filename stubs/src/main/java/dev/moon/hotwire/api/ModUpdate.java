// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a newer version of a mod.
package dev.moon.hotwire.api;

public record ModUpdate(String id, String projectId, String name, String installedVersion, String newVersion) {
}
