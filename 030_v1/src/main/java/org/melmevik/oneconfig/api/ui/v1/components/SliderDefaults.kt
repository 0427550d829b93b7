package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.SliderDefaults].
 * This will be removed in a later release.
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.SliderDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("SliderDefaults", "org.melmevik.design.ui.components.SliderDefaults"))
@ExperimentalOneConfigUiApi
public object SliderDefaults {
    /**
     * The design-ui size is converted back to the old ControlSize on each read.
     */
    public val size: ControlSize get() = org.melmevik.design.ui.components.SliderDefaults.size.toOld()

    /**
     * The size is converted with toKit before the lookup, so every size gets the same value
     * design-ui gives.
     */
    public fun thumbSize(size: ControlSize): Dp =
        org.melmevik.design.ui.components.SliderDefaults.thumbSize(size.toKit())

    public fun trackHeight(size: ControlSize): Dp =
        org.melmevik.design.ui.components.SliderDefaults.trackHeight(size.toKit())

    /**
     * Composable getters like this can only be read during composition.
     */
    @get:Composable public val trackColor: Color get() = org.melmevik.design.ui.components.SliderDefaults.trackColor

    /**
     * This value is a fixed local constant that never reads design-ui, unlike the getters around
     * it.
     */
    public const val MUTED_THUMB_ALPHA: Float = 0.5f

    @get:Composable public val mutedFillColor: Color get() = org.melmevik.design.ui.components.SliderDefaults.mutedFillColor
}
