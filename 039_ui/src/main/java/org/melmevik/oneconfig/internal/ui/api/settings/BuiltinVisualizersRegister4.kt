/*
 * Draws a property as a range control, with RangeOptionData fixed to the Slider style so the
 * property never picks its own style.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RangeOption

internal object BuiltinVisualizersRegister4 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    RangeOption(RangeOptionData(prop, RangeOptionData.Style.Slider))
  }
}
