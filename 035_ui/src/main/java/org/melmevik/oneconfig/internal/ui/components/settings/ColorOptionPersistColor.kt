/*
 * Adapts persistColor into a (Color) -> Unit callback by fixing the option data, picker model and
 * current-color state when the object is constructed.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.api.settings.ColorOptionData

internal class ColorOptionPersistColor(
  private val data: ColorOptionData,
  private val pickerModel: ColorPickerModel,
  private val currentColorDelegate: MutableState<Color>,
) : Function1<Color, Unit> {

  /**
   * Each call forwards the received color with the three stored values.
   */
  override fun invoke(p1: Color) = persistColor(data, pickerModel, currentColorDelegate, p1)
}
