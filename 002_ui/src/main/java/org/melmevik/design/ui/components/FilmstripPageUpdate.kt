package org.melmevik.design.ui.components

import androidx.compose.runtime.MutableIntState

/** Moves the filmstrip to the page that contains the [current] item. */
internal fun updateFilmstripPage(current: Int, perPage: Int, pageDelegate: MutableIntState) {
    // Integer division gives a zero-based page: item 7 at 3 per page is page 2. perPage 0 throws.
    pageDelegate.intValue = current / perPage
}
