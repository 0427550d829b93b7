// Stand-in for the game's resource reload in progress (provided by the host in real life).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;

public final class ReloadInstance {
    private final CompletableFuture<?> done;

    ReloadInstance(CompletableFuture<?> done) {
        this.done = done;
    }

    /** Completes once the reload has finished (exceptionally when it failed). */
    public CompletableFuture<?> done() {
        return done;
    }
}
