/*
 * The sizes a settings page measured for its floating panels, handed down to them: the config
 * preview panel reads its size at scale 1 from here and shows nothing without it.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.config.v1.Tree

/** [previewBase]: the config preview panel's size at scale 1, in pixels. */
class PopupMeasured(val previewBase: Size)

/** What the page measured for its floating panels; null where it measured nothing (no preview is shown). */
val LocalPopupMeasured = staticCompositionLocalOf<PopupMeasured?> { null }

/**
 * The panel sizes of [tree]'s page: the preview is "previewWidth" by "previewHeight" dp as the tree's
 * metadata gives them (160 where missing, at least 64).
 */
fun popupMeasured(tree: Tree, density: Density): PopupMeasured {
    fun side(key: String) = ((tree.getMetadata<Any?>(key) as Number?)?.toFloat() ?: 160f).coerceAtLeast(64f).dp
    return PopupMeasured(with(density) { Size(side("previewWidth").toPx(), side("previewHeight").toPx()) })
}
