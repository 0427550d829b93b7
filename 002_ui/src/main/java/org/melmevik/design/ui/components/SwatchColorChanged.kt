package org.melmevik.design.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * Applies a pasted colour to the model and reports the model's resulting colour.
 */
private class SwatchColorChanged(
    private val model: ColorPickerModel,
    private val latestChanged: State<(Color) -> Unit>,
) : (Color) -> Unit {
    /**
     * Reports the model's colour, not the pasted one, so listeners see whatever set stored.
     */
    override fun invoke(pasted: Color) {
        model.set(pasted)
        latestChanged.value(model.color)
    }
}
