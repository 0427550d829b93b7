// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): one download from the store.
package dev.moon.hotwire.api;

public record StoreDownload(int id, String tag, String name, long done, long total, State state) {
    public enum State { GETTING, PAUSED, DONE, STOPPED, FAILED }

    /** Whether it has ended, one way or another. */
    public boolean over() {
        return state != State.GETTING && state != State.PAUSED;
    }
}
