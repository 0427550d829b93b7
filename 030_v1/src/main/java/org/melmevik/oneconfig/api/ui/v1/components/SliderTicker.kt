package org.melmevik.oneconfig.api.ui.v1.components

/**
 * Throttled slider SFX for drag changes: a tick is played only when the value
 * actually changes, and at most once per 70 ms, so a sweep across many values
 * clicks at a scrubber-like rate instead of a machine gun. A null [sound]
 * silences the ticks.
 */
internal class SliderTicker(private val sound: UiSound? = UiSound.SliderTick) {
    /**
     * NaN equals nothing, not even itself, so the first call, and any NaN value, always counts as
     * a change.
     */
    private var lastValue = Float.NaN
    private var lastAt = 0L

    fun tick(value: Float) {
        if (value == lastValue) return
        lastValue = value
        val now = System.currentTimeMillis()
        // Inside the throttle window just move and stay silent.
        if (now - lastAt < 70) return
        lastAt = now
        sound?.playUiSound()
    }

}
