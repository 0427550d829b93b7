// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a store search.
package dev.moon.hotwire.api;

public record StoreQuery(String words, String category, int offset) {
    public static StoreQuery of(String words) {
        return new StoreQuery(words, "", 0);
    }

    public StoreQuery withCategory(String category) {
        return new StoreQuery(words, category, offset);
    }

    public StoreQuery withOffset(int offset) {
        return new StoreQuery(words, category, offset);
    }
}
