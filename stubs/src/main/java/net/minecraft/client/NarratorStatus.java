// Stand-in for the game's narrator setting (provided by the host in real life): off.
package net.minecraft.client;

public enum NarratorStatus {
    OFF;

    public boolean shouldNarrateSystem() {
        return false;
    }
}
