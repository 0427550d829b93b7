/*
 * Draws a property as a slider by wrapping it in SliderOptionData and handing it to SliderOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption

internal object BuiltinVisualizersRegister3 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    val data: SliderOptionData = SliderOptionData(prop)
    // Whether the slider accepts input comes from LocalOptionEnabled at this point in the
    // composition tree.
    SliderOption(data, LocalOptionEnabled.current)
  }
}
