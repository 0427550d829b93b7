package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable

/**
 * Reads whether this [InteractionSource] is currently hovered. Sources implementing
 * [InteractionStateSource] are read directly instead of being collected as state.
 */
@Composable
internal fun InteractionSource.observeHovered(): Boolean =
    if (this is InteractionStateSource) hovered else collectIsHoveredAsState().value

/** Press-state counterpart to [observeHovered]. */
@Composable
internal fun InteractionSource.observePressed(): Boolean =
    if (this is InteractionStateSource) pressed else collectIsPressedAsState().value

/** Focus-state counterpart to [observeHovered]. */
@Composable
internal fun InteractionSource.observeFocused(): Boolean =
    if (this is InteractionStateSource) focused else collectIsFocusedAsState().value
