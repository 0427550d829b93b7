/*
 * Draws a property as an inheritable slider by wrapping it in InheritableSliderOptionData, with no
 * enabled flag passed in.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InheritableSliderOption

internal object BuiltinVisualizersRegister6 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    InheritableSliderOption(InheritableSliderOptionData(prop))
  }
}
