package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

/**
 * State holder whose fields are snapshot state, so composables reading them recompose on change.
 */
private class ModrinthBrowse {

    // Active group; null = none selected
    var group: String? by mutableStateOf(null)

    // Selected category; empty = none
    var category: String by mutableStateOf("")

    /**
     * A failed load is held as a failure Result instead of being thrown; null means no result is
     * held.
     */
    var hits: Result<List<HotwireBridge.StoreHit>>? by mutableStateOf(null)

    // Total hit count
    var total by mutableIntStateOf(0)

    // Search results; null = no active search
    var searched: List<Any>? by mutableStateOf(null)

    // Page offset of the search, and the offset the current hits were
    // loaded from (-1 = none)
    var offset by mutableIntStateOf(0)
    /**
     * Unlike the other fields, this is a plain Int rather than snapshot state, so changing it
     * never triggers recomposition.
     */
    var loadedFrom = -1

    // Fetch counter
    var fetched by mutableIntStateOf(0)

    // Scroll state of the result list
    var list: LazyListState by mutableStateOf(LazyListState())

    // Retry press count
    var retries by mutableIntStateOf(0)

    // Message of the failed load; null = no failure
    var moreFailed: String? by mutableStateOf(null)
}
