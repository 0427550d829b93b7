/*
 * Forwards the default switch dimensions and track color to design-ui's SwitchDefaults under the
 * older package. Each property is a getter, so every read fetches the target's current value
 * rather than a copy taken when the object loads.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Delegates to [org.melmevik.design.ui.components.SwitchDefaults].
 */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.SwitchDefaults. This will be removed in a later release.", replaceWith = ReplaceWith("SwitchDefaults", "org.melmevik.design.ui.components.SwitchDefaults"))
@ExperimentalOneConfigUiApi
object SwitchDefaults {
    val trackWidth: Dp get() = org.melmevik.design.ui.components.SwitchDefaults.trackWidth
    val trackHeight: Dp get() = org.melmevik.design.ui.components.SwitchDefaults.trackHeight
    val thumbInset: Dp get() = org.melmevik.design.ui.components.SwitchDefaults.thumbInset

    val trackColor: Color
        /**
         * Must be read from a composable, like the target color it returns, and its JVM getter
         * name is fixed as getTrackColor.
         */
        @Composable
        @JvmName("getTrackColor")
        get() = org.melmevik.design.ui.components.SwitchDefaults.trackColor
}
