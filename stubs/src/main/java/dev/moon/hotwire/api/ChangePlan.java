// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a planned change, its jars
// already downloaded into Hotwire's staging folder, carried out on the game folder's mods/ when accepted.
package dev.moon.hotwire.api;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class ChangePlan {
    /** One step: a mod turned off or on, updated or added from a staged jar. */
    record Step(Op op, String id, String name, Path jar) {
    }

    enum Op { OFF, ON, UPDATE, ADD }

    private final HotwireApi api;
    final List<Step> steps;
    private final List<String> lines;
    private final Reason reason;
    private boolean settled;

    ChangePlan(HotwireApi api, List<Step> steps, List<String> lines, Reason reason) {
        this.api = api;
        this.steps = steps;
        this.lines = lines;
        this.reason = reason;
    }

    public List<String> getLines() {
        return lines;
    }

    public Reason getReason() {
        return reason;
    }

    public boolean canApply() {
        return reason != Reason.FAULTS && !steps.isEmpty();
    }

    public boolean needsReopen() {
        return false;
    }

    public boolean canWaitForNextStart() {
        return canApply();
    }

    public synchronized CompletableFuture<SwitchResult> accept() {
        if (settled) return CompletableFuture.completedFuture(SwitchResult.failed("This plan was already carried out or dropped."));
        settled = true;
        return api.apply(this, true);
    }

    public synchronized CompletableFuture<SwitchResult> acceptAtNextStart() {
        if (settled) return CompletableFuture.completedFuture(SwitchResult.failed("This plan was already carried out or dropped."));
        settled = true;
        return api.apply(this, false);
    }

    public synchronized void cancel() {
        if (settled) return;
        settled = true;
        api.drop(this);
    }
}
