/*
 * Holds one preview per Hud for the current revision; get disposes and clears all previews
 * whenever the revision changes, then reuses or builds the entry.
 */
package org.melmevik.oneconfig.internal.ui.hud.components

import org.melmevik.oneconfig.api.hud.v1.Hud

internal object HudPreviewCache {
    private val cache = HashMap<Hud, HudPreviewState>()
    private var generation = Int.MIN_VALUE

    // A new revision disposes every cached preview before building again.
    fun get(hud: Hud, revision: Int, build: () -> HudPreviewState): HudPreviewState {
        if (revision != generation) {
            releaseAll()
            generation = revision
        }
        return cache.getOrPut(hud, build)
    }

    fun releaseAll() {
        if (cache.isEmpty()) return
        cache.values.forEach {
            try {
                it.dispose()
            } catch (failure: Throwable) {
                // Fatal failures escape before clear; others are logged so the remaining previews
                // still get disposed.
                if (isFatalPreviewFailure(failure)) throw failure
                LOGGER.warn("Failed to dispose HUD preview", failure)
            }
        }
        cache.clear()
    }
}
