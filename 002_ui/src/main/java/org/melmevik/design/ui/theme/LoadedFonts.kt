package org.melmevik.design.ui.theme

import androidx.compose.ui.text.font.FontFamily

import kotlin.jvm.JvmField

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.fonts.FontTheming

/**
 * The result of loading a theme's fonts: every loaded slot and a list of [FontProblem]s.
 */
@ExperimentalDesignUiApi
public class LoadedFonts(
    public val slots: Map<FontSlot, LoadedFont>,
    public val problems: List<FontProblem>,
) {
    /** The family loaded for [slot], or null if the slot has none. */
    public fun family(slot: FontSlot): FontFamily? = slots[slot]?.family

    /**
     * Applies these families to [theme] and returns the resulting theme.
     */
    public fun applyTo(theme: PolyThemeData): PolyThemeData = FontTheming.apply(theme, this)

    @ExperimentalDesignUiApi
    public companion object {
        // An empty result with no slots and no problems, so family returns null for every slot.
        // JvmField exposes it to Java as a static field.
        @JvmField
        public val None: LoadedFonts = LoadedFonts(emptyMap(), emptyList())
    }
}
