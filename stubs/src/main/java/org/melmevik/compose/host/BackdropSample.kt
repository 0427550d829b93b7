// Replaces the render library org.melmevik.compose (not in the tree, not served): a small sample of the game
// view behind the UI, for tinting glass. The UI asks for one ([request]); the host, when one is [due], samples
// the game view and [publish]es it.
package org.melmevik.compose.host

object BackdropSample {
    /** The sample's width and height in pixels. */
    const val SIZE = 16

    private const val WANTED_NANOS = 1_000_000_000L
    private const val EVERY_NANOS = 250_000_000L

    @Volatile
    private var requestedAt = 0L

    @Volatile
    private var sampledAt = 0L

    /** Bumped each time a new sample is published. */
    @Volatile
    var version: Int = 0
        private set

    /** The last sample, ARGB, row by row ([SIZE] x [SIZE]); empty before the first one. */
    @Volatile
    var pixels: IntArray = IntArray(0)
        private set

    fun request() {
        requestedAt = System.nanoTime()
    }

    /** Whether to take a sample now: one was asked for within the last second, and none taken in the last 250 ms. */
    fun due(): Boolean {
        val now = System.nanoTime()
        if (requestedAt == 0L || now - requestedAt > WANTED_NANOS) return false
        if (version != 0 && now - sampledAt < EVERY_NANOS) return false
        sampledAt = now
        return true
    }

    fun publish(sample: IntArray) {
        pixels = sample
        version++
    }
}
