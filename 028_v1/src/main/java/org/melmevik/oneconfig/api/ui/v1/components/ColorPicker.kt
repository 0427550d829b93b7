package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * A colour picker popup for [model], with the chroma effect offered.
 *
 * @param onColorChanged Called whenever the colour changes.
 * @param onClose Called when the popup should close.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun ColorPickerPopup(
  model: ColorPickerModel,
  onColorChanged: (Color) -> Unit,
  onClose: () -> Unit,
): Unit = componentsBridge().ColorPickerPopup(model.handle, onColorChanged, onClose, true)

/**
 * A colour picker popup for [model] with explicit capability flags.
 *
 * @param onColorChanged Called whenever the colour changes.
 * @param onClose Called when the popup should close.
 * @param chromaCapable Whether to offer the chroma effect.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun ColorPickerPopup(
  model: ColorPickerModel,
  onColorChanged: (Color) -> Unit,
  onClose: () -> Unit,
  chromaCapable: Boolean,
): Unit = componentsBridge().ColorPickerPopup(model.handle, onColorChanged, onClose, chromaCapable)

/**
 * Returns the hex color representation of [color].
 */
@ExperimentalOneConfigUiApi
public fun colorToHex(color: Color): String = componentsBridge().colorToHex(color)
