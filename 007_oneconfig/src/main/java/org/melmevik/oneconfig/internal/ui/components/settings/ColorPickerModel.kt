package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import org.melmevik.compose.render.PolyColor

internal class ColorPickerModel(
    initialColor: Color,
    hasAlpha: Boolean = true,
) : org.melmevik.oneconfig.api.ui.v1.components.ColorPickerModel() {
    private val hsb = colorToHsb(initialColor)
    var hue by mutableFloatStateOf(hsb[0])
    var saturation by mutableFloatStateOf(hsb[1])
    var brightness by mutableFloatStateOf(hsb[2])
    var alpha by mutableFloatStateOf(initialColor.alpha)

    // Switching chroma off restores the base hue instead of leaving the
    // drifted one behind.

    private var chromaState by mutableStateOf(false)
    var chromaEnabled: Boolean
        get() = chromaState
        set(value) {
            // The hue must be restored before chromaTurn is cleared, because savedHue() subtracts
            // the current offset.
            if (!value) {
                hue = savedHue()
                chromaTurn = 0f
            }
            chromaState = value
        }

    val alphaEnabled: Boolean = hasAlpha
    override var chromaSpeed by mutableFloatStateOf(1f)
    var gradientEnabled by mutableStateOf(false)
    var gradientColor by mutableStateOf(initialColor)

    // Hue offset added by the last chroma turn; subtracting it from the
    // shown hue gives the base hue.

    private var chromaTurn = 0f

    /**
     * The reported color uses the base hue, so it stays the same while chroma animates the wheel.
     */
    override val color: Color get() = savedColor()
    override val chroma: Boolean get() = chromaEnabled
    override val gradient: Color? get() = if (gradientEnabled) gradientColor else null

    override fun set(color: Color) {
        // Clearing the offset first makes the incoming hue the new base rather than an offset one.
        chromaTurn = 0f
        applyFrom(color)
    }

    // currentColor uses the hue shown on the wheel, savedColor the base hue
    // without the chroma offset.

    fun currentColor(): Color = hsbToColor(
        hue = hue,
        saturation = saturation,
        brightness = brightness,
        alpha = alpha,
    )

    fun savedColor(): Color = hsbToColor(
        hue = savedHue(),
        saturation = saturation,
        brightness = brightness,
        alpha = alpha,
    )

    /**
     * mod, not %, keeps the base hue non-negative: a shown hue of 10 with a turn of 30 gives 340
     * rather than -20.
     */
    private fun savedHue(): Float = (hue - chromaTurn).mod(360f)

    fun turnChroma() {
        val turn = PolyColor.chromaTurn(chromaSpeed) * 360f
        // A base hue of 340 plus a turn of 30 shows 10.
        hue = (savedHue() + turn) % 360f
        chromaTurn = turn
    }

    fun applyFrom(color: Color) {
        val newHsb = colorToHsb(color)
        hue = newHsb[0]
        saturation = newHsb[1]
        brightness = newHsb[2]
        alpha = color.alpha
    }
}
