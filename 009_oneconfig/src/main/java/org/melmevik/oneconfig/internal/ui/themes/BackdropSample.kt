/*
 * Coordinates taking a backdrop pixel sample on demand: request() opens a one-second window, due()
 * says when to capture, and publish() stores the ARGB result and bumps version so readers can
 * detect new data.
 */
package org.melmevik.oneconfig.internal.ui.themes

object BackdropSample {
    private const val INTERVAL_NANOS = 250_000_000L
    private const val WANTED_NANOS = 1_000_000_000L

    @Volatile
    private var requested: Boolean = false
    @Volatile
    private var requestedAt: Long = 0
    @Volatile
    private var sampledAt: Long = 0

    @Volatile
    var pixels: IntArray = IntArray(0)
        private set

    @Volatile
    var version: Int = 0
        private set

    fun request() {
        // requestedAt is written before the volatile flag, so a thread that sees requested as true
        // also sees the fresh time.
        requestedAt = System.nanoTime()
        requested = true
    }

    // a request stays live for WANTED_NANOS; once a first sample exists, sampling is throttled
    // to at most one per INTERVAL_NANOS.
    fun due(): Boolean {
        if (!requested) return false
        val now = System.nanoTime()
        if (now - requestedAt > WANTED_NANOS) {
            requested = false
            return false
        }
        // version 0 means nothing was published yet, so the first sample is never throttled; after
        // that, a sample taken 100 ms ago blocks until 250 ms have passed.
        if (version != 0 && now - sampledAt < INTERVAL_NANOS) return false
        sampledAt = now
        return true
    }

    fun publish(argb: IntArray) {
        // pixels is set before version changes, so a reader who sees the new version also gets the
        // matching array.
        pixels = argb
        version++
    }
}
