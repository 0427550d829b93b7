package org.melmevik.design.ui.internal.themes

import androidx.compose.ui.text.font.FontFamily
import org.melmevik.design.ui.theme.PolyTypography

/**
 * When styles is null, the default styles are built from family. When styles is given, family does
 * not affect the inherited styles.
 */
data class UITypography @JvmOverloads constructor(
    val family: FontFamily,
    val styles: PolyTypography? = null,
) : PolyTypography(styles ?: PolyTypography(family)) {

    // Declared in the body, so it stays out of the data-class equals.
    internal var pixelText: Boolean = false
        private set

    /** Same typography with the pixel-text flag set. */
    constructor(family: FontFamily, styles: PolyTypography?, pixelText: Boolean) : this(family, styles) {
        // This is the only place pixelText can become true.
        this.pixelText = pixelText
    }
}
