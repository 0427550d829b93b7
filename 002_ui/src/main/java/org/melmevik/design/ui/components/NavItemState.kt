package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The interaction state a [NavItem] hands to its content, with the content and secondary colours to use.
 */
@ExperimentalDesignUiApi
@Immutable
class NavItemState(val selected: Boolean, val hovered: Boolean, val onAccent: Boolean, val content: () -> Color, val secondary: () -> Color)
