package org.melmevik.design.ui.host

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.InternalDesignUiApi

/**
 * The live accent: the [color] the UI paints with, an optional [end] color, and the [chroma] flag.
 */
@InternalDesignUiApi
@Immutable
class PolyAccent(
    val color: Color,
    val end: Color? = null,
    val chroma: Boolean = false,
) {
    @InternalDesignUiApi
    companion object {
        /**
         * Solid color, no end color, chroma off.
         */
        val Default: PolyAccent = PolyAccent(Color(0xFF2B4BFF))
    }
}
