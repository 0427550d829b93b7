/*
 * Stores per-family size adjustments and rescales text styles whose font family has one. register
 * rebuilds the volatile array under a lock, holding each FontFamily weakly and matching by
 * identity, so apply reads a snapshot without locking. apply converts sp or unspecified sizes
 * through the matched sizing, density and surfaceRatio, and returns other styles unchanged.
 */
package org.melmevik.design.ui.internal.fonts

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import java.lang.ref.WeakReference
import org.melmevik.design.ui.internal.themes.surfaceRatio
import org.melmevik.design.ui.theme.FontSlotSpec

internal object FontSizing {

    const val MIN_ADJUST: Float = 0.75f
    const val MAX_ADJUST: Float = 1.25f
    private const val DEFAULT_SIZE_SP = 14f

    private class Sized(family: FontFamily, val sizing: SlotSizing) {
        val family = WeakReference(family)
    }

    @Volatile
    private var families: Array<Sized> = emptyArray()

    fun sizing(spec: FontSlotSpec): SlotSizing = SlotSizing(adjust(spec.sizeAdjust), pixelSize(spec.pixelSize))

    /**
     * NaN maps to 1; 2.0 clamps to 1.25.
     */
    fun adjust(value: Float): Float = if (value.isNaN()) 1f else value.coerceIn(MIN_ADJUST, MAX_ADJUST)

    /**
     * Non-finite, zero or negative values become null.
     */
    fun pixelSize(value: Float?): Float? = value?.takeIf { it.isFinite() && it > 0 }

    @Synchronized
    fun register(family: FontFamily, sizing: SlotSizing) {
        // Drop collected families and any previous entry for this one.
        val kept = families.filter { val held = it.family.get(); held != null && held !== family }
        // Identity sizings are not stored, so apply leaves that family's styles untouched.
        families = (if (sizing.isIdentity) kept else kept + Sized(family, sizing)).toTypedArray()
    }

    fun apply(style: TextStyle, density: Density): TextStyle {
        val sized = families
        if (sized.isEmpty()) return style
        val family = style.fontFamily ?: return style
        val match = sized.firstOrNull { it.family.get() === family } ?: return style
        val points =
            when {
                style.fontSize.isSp -> style.fontSize.value
                style.fontSize.isUnspecified -> DEFAULT_SIZE_SP
                else -> return style
            }
        return style.copy(fontSize = match.sizing.size(points, density, surfaceRatio()).sp)
    }
}
