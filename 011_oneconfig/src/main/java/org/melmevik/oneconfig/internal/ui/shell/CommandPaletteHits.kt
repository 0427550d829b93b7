package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.MutableState

/** Palette hits for the trimmed current query. */
internal suspend fun paletteHitsFor(query: MutableState<String>): List<PaletteHit> =
    paletteHits(query.value.trim())
