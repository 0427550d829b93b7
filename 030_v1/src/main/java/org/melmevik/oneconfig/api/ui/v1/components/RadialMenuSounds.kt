/*
 * Holds the sounds a radial menu uses on open, highlight, select and dismiss, each defaulting to a
 * UiSound entry.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenuSounds. This will be removed in a later release.",
    replaceWith = ReplaceWith("RadialMenuSounds", "org.melmevik.design.ui.components.RadialMenuSounds"),
)
/**
 * Each slot is nullable, so a caller can pass null for any one event, and any argument left out
 * keeps its default.
 */
@ExperimentalOneConfigUiApi
@Immutable
class RadialMenuSounds(
    val open: UiSound? = UiSound.Open,
    val highlight: UiSound? = UiSound.SliderTick,
    val select: UiSound? = UiSound.Click,
    val dismiss: UiSound? = UiSound.Close,
)
