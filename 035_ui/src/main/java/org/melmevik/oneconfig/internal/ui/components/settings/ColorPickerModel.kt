package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

class ColorPickerModel(initialColor: Color, hasAlpha: Boolean = true) {
	/**
	 * Components are read in hue, saturation, brightness order.
	 */
	private val hsb = colorToHsb(initialColor)

	/**
	 * Each component is separate state, so changing one notifies only readers of that value.
	 */
	var hue by mutableFloatStateOf(hsb[0])
	var saturation by mutableFloatStateOf(hsb[1])
	var brightness by mutableFloatStateOf(hsb[2])
	var alpha by mutableFloatStateOf(initialColor.alpha)
	var chromaEnabled by mutableStateOf(false)
	val alphaEnabled = hasAlpha

	/** Chroma auto-cycle speed. */
	var chromaSpeed by mutableFloatStateOf(1f)

	/** Returns the color matching the current picker state (ignoring chroma animation). */
	fun currentColor(): Color =
		hsbToColor(hue, saturation, brightness, alpha)

	/** Updates picker state from the given color (does not update hex text). */
	fun applyFrom(color: Color) {
		// Only hue, saturation, brightness and alpha are replaced. The chroma settings and
		// alphaEnabled stay unchanged.
		val newHsb = colorToHsb(color)
		hue = newHsb[0]
		saturation = newHsb[1]
		brightness = newHsb[2]
		alpha = color.alpha
	}
}
