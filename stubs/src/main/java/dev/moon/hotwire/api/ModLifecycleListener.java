// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): told around each change.
package dev.moon.hotwire.api;

import java.util.List;

public interface ModLifecycleListener {
    void prepareOff(List<String> ids);

    void finishOff(List<String> ids);

    void finishOn(List<String> ids);

    void prepareStart(List<String> ids);

    void finishStart(List<String> ids, boolean allApplied);

    void finishUpdate(List<String> ids);
}
