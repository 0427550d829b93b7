package org.melmevik.design.ui.theme

import androidx.compose.ui.text.font.FontFamily

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One slot's resolved font: the [family] Compose draws with plus metadata about where it came from.
 */
@ExperimentalDesignUiApi
public class LoadedFont(
    public val slot: FontSlot,
    public val family: FontFamily,
    /** The family name that loaded. */
    public val familyName: String,
    public val source: FontSource,
    public val isFallback: Boolean,
    public val isOverride: Boolean,
    /** The faces the family was built from. */
    public val faces: List<FontFace>,
    public val sizeAdjust: Float,
    public val pixelSize: Float?,
)
