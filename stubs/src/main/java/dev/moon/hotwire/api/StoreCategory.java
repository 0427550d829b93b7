// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a store category.
package dev.moon.hotwire.api;

import java.util.List;

public record StoreCategory(String name, List<String> parts) {
}
