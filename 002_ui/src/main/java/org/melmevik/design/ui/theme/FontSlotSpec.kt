package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One slot's font settings: the [family] name, the font [files] to load, [fallback] family names,
 * a [sizeAdjust] factor and an optional [pixelSize].
 */
@ExperimentalDesignUiApi
data class FontSlotSpec(
    val family: String,
    val files: List<String> = emptyList(),
    val fallback: List<String> = emptyList(),
    val sizeAdjust: Float = 1f,
    val pixelSize: Float? = null,
)
