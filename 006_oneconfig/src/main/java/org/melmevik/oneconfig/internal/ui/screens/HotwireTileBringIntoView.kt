/*
 * Suspending callback that asks the whole tile's requester to bring the tile into view.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.relocation.BringIntoViewRequester

private class HotwireTileBringIntoView(private val wholeTile: BringIntoViewRequester) {
    suspend operator fun invoke() = wholeTile.bringIntoView()
}
