// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): what an update check found.
package dev.moon.hotwire.api;

import java.util.List;

/** The updates found, and why the check failed (blank when it did not). */
public record UpdateCheck(List<ModUpdate> updates, String failure) {
}
