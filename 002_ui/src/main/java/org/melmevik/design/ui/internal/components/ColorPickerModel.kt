package org.melmevik.design.ui.internal.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import org.melmevik.compose.render.PolyColor
import kotlin.math.sign

/**
 * Color picker state as a [ColorPickerModel]. It stores the working color as HSB channels, so
 * each channel can be changed on its own.
 *
 * Chroma's animation offset ([chromaTurn]) is tracked separately so the base hue can be recovered.
 */
internal class ColorPickerModel(
    initialColor: Color,
    hasAlpha: Boolean = true,
) : org.melmevik.design.ui.components.ColorPickerModel() {
    private val hsb = colorToHsb(initialColor)
    var hue by mutableFloatStateOf(hsb[0])
    var saturation by mutableFloatStateOf(hsb[1])
    var brightness by mutableFloatStateOf(hsb[2])
    var alpha by mutableFloatStateOf(initialColor.alpha)
    private var chromaState by mutableStateOf(false)
    val alphaEnabled = hasAlpha
    override var chromaSpeed by mutableFloatStateOf(1f)
    var gradientEnabled by mutableStateOf(false)
    var gradientColor by mutableStateOf(initialColor)
    private var chromaTurn = 0f

    override val color: Color get() = savedColor()

    override val chroma: Boolean get() = chromaEnabled

    /**
     * gradientColor keeps its value while disabled, and only the exposed gradient becomes null.
     */
    override val gradient: Color? get() = gradientColor.takeIf { gradientEnabled }

    override fun set(color: Color) {
        // Clear the offset before loading, so the new hue is taken as the base hue rather than
        // having the previous chroma turn subtracted from it.
        chromaTurn = 0f
        applyFrom(color)
    }

    var chromaEnabled: Boolean
        get() = chromaState
        set(value) {
            if (!value) {
                // Drop the chroma offset, restoring the base hue.
                hue = savedHue()
                // Reset only after the hue is restored, because savedHue() still needs the old
                // offset.
                chromaTurn = 0f
            }
            chromaState = value
        }

    /** Current color, including the chroma animation; equals [color] when chroma is off. */
    fun currentColor(): Color = hsbToColor(hue, saturation, brightness, alpha)

    /** Color with the base hue, without the chroma offset. */
    fun savedColor(): Color = hsbToColor(savedHue(), saturation, brightness, alpha)

    /** Hue without the chroma offset, wrapped into [0, 360). */
    private fun savedHue() = ((hue - chromaTurn) % 360f).let { if (it != 0f && it.sign != 360f.sign) it + 360f else it }

    /** Steps the chroma animation for this frame. */
    fun turnChroma() {
        val turn = PolyColor.chromaTurn(chromaSpeed) * 360f
        // savedHue() must run before chromaTurn is replaced. For example, a base of 300 and a turn
        // of 90 give hue 30. Later, (30 - 90) % 360 = -60 wraps back to a base of 300.
        hue = (savedHue() + turn) % 360f
        chromaTurn = turn
    }

    /** Reloads every working channel from [color]. */
    fun applyFrom(color: Color) {
        // chromaTurn is left as it is, so any active offset still applies to the loaded hue.
        val next = colorToHsb(color)
        hue = next[0]
        saturation = next[1]
        brightness = next[2]
        alpha = color.alpha
    }
}
