// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): one page of store results.
package dev.moon.hotwire.api;

import java.util.List;

public record StoreResults(List<StoreMod> mods, int total) {
}
