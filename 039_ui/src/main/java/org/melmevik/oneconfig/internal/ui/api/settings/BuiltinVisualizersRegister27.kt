/*
 * Shows a property as an info entry by wrapping it in InfoOptionData for InfoOption, without
 * reading any enabled flag.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption

internal object BuiltinVisualizersRegister27 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    InfoOption(InfoOptionData(prop))
  }
}
