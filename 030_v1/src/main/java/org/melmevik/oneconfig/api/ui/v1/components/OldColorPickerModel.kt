/*
 * Adapts an old ColorPickerModel to the design-ui type. Each getter reads the wrapped model on
 * every access and set writes straight to it, so this adapter copies no state.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color

internal class OldColorPickerModel(private val old: ColorPickerModel) : org.melmevik.design.ui.components.ColorPickerModel() {

    override val color: Color
        get() = old.color

    override val chroma: Boolean
        get() = old.chroma

    override val chromaSpeed: Float
        get() = old.chromaSpeed

    override val gradient: Color?
        get() = old.gradient

    override fun set(color: Color) {
        old.set(color)
    }
}
