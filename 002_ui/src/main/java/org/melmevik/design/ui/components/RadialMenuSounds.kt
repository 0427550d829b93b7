package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Radial-menu sounds, as data. Any entry set to null is silent.
 *
 * @property open played when the menu opens
 * @property highlight played when the hovered segment changes
 * @property select played when a segment is selected
 * @property dismiss played when the menu closes without a selection
 *
 * @see RadialMenu
 */
@ExperimentalDesignUiApi
@Immutable
class RadialMenuSounds(
    val open: UiSound? = UiSound.Open,
    val highlight: UiSound? = UiSound.SliderTick,
    val select: UiSound? = UiSound.Click,
    val dismiss: UiSound? = UiSound.Close,
)
