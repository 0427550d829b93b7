/*
 * Suspends until the requester's content has been brought into view by its scrollable parents.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend inline fun bringTileIntoView(wholeTile: BringIntoViewRequester) = wholeTile.bringIntoView()
