package org.melmevik.oneconfig.api.ui.v1.keybind

/**
 * Press state machine for [KeyPressMode]. Feed it key down/up and it reports whether the
 * toggled [active] state changed.
 *
 * A repeated `down` (one that doesn't change [isDown]) is ignored. In `QuickPress` mode a press
 * toggles [active]; releasing after longer than the hold threshold restores the state from before
 * the press, while a quick tap keeps the toggle.
 */
public class KeyPressState {
    /** The toggled active state (as opposed to the key's physical down/up, see [isDown]). */
    public var active: Boolean = false
        private set
    public var isDown: Boolean = false
        private set

    /**
     * Long.MIN_VALUE means no press is anchored. A QuickPress release then skips the hold check
     * and keeps the toggle.
     */
    private var pressedAt: Long = Long.MIN_VALUE
    private var activeBeforePress: Boolean = false

    /**
     * Apply a key event. [nowNanos] is only used by `QuickPress` for hold-duration timing.
     * Returns true iff [active] actually changed.
     */
    @JvmOverloads
    public fun input(
        down: Boolean,
        mode: KeyPressMode,
        holdThresholdMs: Long,
        nowNanos: Long = System.nanoTime(),
    ): Boolean {
        // isDown starts false, so a release that arrives before any press is ignored.
        if (down == isDown) return false // key repeat / no state change
        isDown = down

        val before = active
        when (mode) {
            KeyPressMode.Held -> active = down
            KeyPressMode.Toggle -> if (down) active = !active
            KeyPressMode.QuickPress -> if (down) {
                // anchor the press: remember time + what the toggle was, then toggle
                pressedAt = nowNanos
                activeBeforePress = active
                active = !active
            } else {
                // a long press that releases puts it back how it was;
                // a quick tap keeps the toggle. either way, reset the press anchor on release.
                if (pressedAt != Long.MIN_VALUE && nowNanos - pressedAt > holdThresholdMs * 1_000_000L) {
                    // A threshold of 300 ms becomes 300_000_000 ns. A release 500 ms after the
                    // press restores the earlier state. A release at exactly 300 ms keeps the
                    // toggle, because the comparison is strict.
                    active = activeBeforePress
                }
                pressedAt = Long.MIN_VALUE
            }
        }
        // A press made in another mode leaves no anchor, so a QuickPress release never times it.
        if (mode != KeyPressMode.QuickPress) pressedAt = Long.MIN_VALUE
        return active != before
    }

    /** Clears all state; returns whether [active] was set before. */
    public fun reset(): Boolean {
        val was = active
        active = false
        isDown = false
        pressedAt = Long.MIN_VALUE
        return was
    }
}
