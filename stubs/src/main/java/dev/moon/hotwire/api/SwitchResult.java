// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): what a change did.
package dev.moon.hotwire.api;

import java.util.List;

public record SwitchResult(Kind kind, Reason reason, String message, List<String> appliedNow, List<String> atNextStart) {
    public enum Kind { DONE, NEEDS_REOPEN, REFUSED, FAILED }

    public boolean isDone() {
        return kind == Kind.DONE;
    }

    static SwitchResult failed(String message) {
        return new SwitchResult(Kind.FAILED, Reason.FAULTS, message, List.of(), List.of());
    }
}
