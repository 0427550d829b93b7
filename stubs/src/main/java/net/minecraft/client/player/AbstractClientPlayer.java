// Stand-in for the game's client-side player (provided by the host in real life): the members OneConfig's toggle
// mixin for Zoomify (Mixin_Toggle_ZoomifySpyglass) reads and hooks.
package net.minecraft.client.player;

public abstract class AbstractClientPlayer {
    /** Whether the player is looking through a spyglass. */
    public boolean isScoping() {
        return false;
    }

    /** The field of view factor (1: unchanged). */
    public float getFieldOfViewModifier() {
        return 1f;
    }
}
