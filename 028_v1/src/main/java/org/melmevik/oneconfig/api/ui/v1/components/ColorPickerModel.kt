package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * Holds the state of a colour picker.
 *
 * @param initialColor The initial color of this color picker
 * @param hasAlpha Whether this color picker should use an alpha value
 */
@ExperimentalOneConfigUiApi
public class ColorPickerModel constructor(
  initialColor: Color,
  hasAlpha: Boolean,
) {
  /**
   * Created once, when the model is built. Both popup overloads pass this handle to the bridge, so
   * every popup for this model shares it.
   */
  internal val handle: Any = componentsBridge().createColorPicker(initialColor, hasAlpha)

  /**
   * Creates a color picker that uses an alpha value.
   */
  constructor(initialColor: Color) : this(initialColor, true)
}
