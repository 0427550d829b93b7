package org.melmevik.design.ui.components

/**
 * Plays a rate-limited tick as a value changes.
 *
 * Call [tick] with the current value on every change. The first change plays
 * immediately; subsequent ticks are throttled to at most one per
 * [TICK_INTERVAL_MILLIS]. Passing `null` disables ticking.
 */
internal class SliderTicker(private val sound: UiSound? = UiSound.SliderTick) {

    /**
     * NaN equals no value, so the first call always passes the equality check.
     */
    private var lastValue = Float.NaN
    private var lastAt = 0L

    fun tick(value: Float) {
        if (value == lastValue) return
        lastValue = value
        val now = System.currentTimeMillis()
        // Throttled values stay recorded and are never replayed later.
        if (now - lastAt < TICK_INTERVAL_MILLIS) return
        lastAt = now
        sound?.let { playUiSound(it) }
    }
}
