// Stand-in for the game's frame timing (provided by the host in real life).
package net.minecraft.client;

public interface DeltaTracker {
    /** The fraction of a game tick passed since the last tick. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
