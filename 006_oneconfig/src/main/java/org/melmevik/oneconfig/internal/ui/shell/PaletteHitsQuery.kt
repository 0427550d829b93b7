/*
 * Suspending function that computes palette hits from the current query text with surrounding
 * whitespace trimmed.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PaletteHitsQuery(private val query: MutableState<String>) : suspend CoroutineScope.() -> List<PaletteHit> {
    /**
     * Reads query.value at call time; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope): List<PaletteHit> = paletteHits(query.value.trim())
}
