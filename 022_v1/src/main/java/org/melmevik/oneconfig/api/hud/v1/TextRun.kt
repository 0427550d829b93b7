package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * One run of rich text: a span of [text] with its own optional color and bold/italic/underline flags.
 */
@ExperimentalOneConfigUiApi
data class TextRun(
    val text: String,
    val color: PolyColor? = null,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
)
