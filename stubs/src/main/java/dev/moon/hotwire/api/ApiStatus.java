// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): what Hotwire is doing.
package dev.moon.hotwire.api;

public record ApiStatus(State state, double progress, String message) {
    public enum State { READY, BUSY, UNAVAILABLE }
}
