package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.ui.graphics.Color

import org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel

/** Writes the picked color into the panel's real model and forwards it to [onColorChanged]. */
internal class ColorPickerPanelChanged(
    private val real: ColorPickerModel,
    private val onColorChanged: (Color) -> Unit,
) : (Color) -> Unit {
    /**
     * The model is set before the callback runs, so the callback sees the new color already
     * stored.
     */
    override fun invoke(color: Color) {
        real.set(color)
        onColorChanged(color)
    }
}
