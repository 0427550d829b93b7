/*
 * Bundles a computed library layout: the list items, each section's item index by nullable key, a
 * measured flag, and preview state and geometry.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.components.HudPreviewState

internal data class HudLibraryLayout(
    val items: List<HudLibraryItem>,
    val sectionIndexes: Map<String?, Int>,
    val measured: Boolean,
    val previews: Map<Hud, HudPreviewState>,
    val geometry: Map<HudLibraryEntry, HudPreviewGeometry>,
)
