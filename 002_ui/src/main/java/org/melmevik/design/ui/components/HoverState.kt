package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The hover state of a component.
 *
 * @property interactionSource The [MutableInteractionSource] that can be assigned to this component.
 * @property hovered True if the mouse is currently over this component.
 */
@ExperimentalDesignUiApi
class HoverState(val interactionSource: MutableInteractionSource, val hovered: Boolean)
