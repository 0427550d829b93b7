package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * Allows for easier instantiation of [MutableInteractionSource].
 */
@ExperimentalOneConfigUiApi
@Composable
public fun rememberInteractionSource(): MutableInteractionSource =
  remember { MutableInteractionSource() }

/**
 * Handles clicks on this modifier through OneConfig's components bridge.
 *
 * Enabled defaults to `true`.
 */
@ExperimentalOneConfigUiApi
public fun Modifier.onClick(interactionSource: MutableInteractionSource, onClick: () -> Unit): Modifier =
  componentsBridge().onClick(this, interactionSource, true, onClick)

/**
 * Handles clicks on this modifier through OneConfig's components bridge.
 */
@ExperimentalOneConfigUiApi
public fun Modifier.onClick(
  interactionSource: MutableInteractionSource,
  enabled: Boolean,
  onClick: () -> Unit,
): Modifier = componentsBridge().onClick(this, interactionSource, enabled, onClick)
