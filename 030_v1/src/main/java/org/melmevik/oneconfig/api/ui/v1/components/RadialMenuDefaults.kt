package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.RadialMenuDefaults as KitRadialMenuDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenuDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("RadialMenuDefaults", "org.melmevik.design.ui.components.RadialMenuDefaults"),
)
/**
 * glass has a composable getter, so it can only be read inside a composition.
 */
@ExperimentalOneConfigUiApi
object RadialMenuDefaults {
    /**
     * fadeMillis and windowShare are literals here, not read from design-ui, so they stay fixed if
     * design-ui changes.
     */
    const val fadeMillis: Int = 120
    /**
     * These getters forward on every read, so they always follow the current design-ui values.
     */
    val pixelRatio: Float get() = KitRadialMenuDefaults.pixelRatio
    val minDiameter: Dp get() = KitRadialMenuDefaults.minDiameter
    val maxDiameter: Dp get() = KitRadialMenuDefaults.maxDiameter

    /** Window share used when sizing the menu. */
    const val windowShare: Float = 0.34f

    /** The shipped interaction sounds. */
    val sounds: RadialMenuSounds get() = KitRadialMenuDefaults.sounds.toOld()

    /** Fully quiet. The explicit way to a silent menu. */
    val silent: RadialMenuSounds get() = KitRadialMenuDefaults.silent.toOld()

    /** Human-readable hint for [input]. */
    fun hint(input: RadialMenuInput): String = KitRadialMenuDefaults.hint(input.toKit())

    /** Hint for a numbered pick. */
    fun numberHint(count: Int): String = KitRadialMenuDefaults.numberHint(count)

    /** Whether the menu takes the glass look. */
    @get:Composable
    val glass: Boolean
        get() = KitRadialMenuDefaults.glass
}
