package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.render.PolyColor

/**
 * Resolved per-run formatting spec used for rich-text rendering.
 */
internal data class RunTextSpec(
    val poppinsName: String?,
    val faces: HudFontKeys?,
    val bold: Boolean,
    val italic: Boolean,
    val underline: Boolean,
    val scale: Float,
    val color: PolyColor,
    val shadow: PolyColor?,
    val fullShadow: Boolean,
    val shadowX: Float,
    val shadowY: Float,
    val case: Int,
    val alignColumns: Boolean,
    val lineAlign: Float,
)
