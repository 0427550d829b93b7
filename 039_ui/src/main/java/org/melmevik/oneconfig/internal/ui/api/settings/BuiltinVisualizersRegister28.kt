/*
 * Shows a property as a tree list via TreeListOptionData, building a new wrapper on each
 * recomposition because nothing here is remembered.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TreeListOption

internal object BuiltinVisualizersRegister28 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    TreeListOption(TreeListOptionData(prop))
  }
}
