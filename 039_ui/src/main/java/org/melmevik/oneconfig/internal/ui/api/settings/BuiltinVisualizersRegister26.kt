/*
 * Renders a property as a multi-select dropdown by wrapping it in MultiSelectDropdownOptionData
 * and passing that to MultiSelectDropdownOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption

internal object BuiltinVisualizersRegister26 : Visualizer {
  @Composable
  public override fun visualize(prop: Property<*>) {
    val data: MultiSelectDropdownOptionData = MultiSelectDropdownOptionData(prop)
    // The enabled flag is read from the LocalOptionEnabled composition local, so an enclosing
    // provider decides whether the dropdown can be used.
    MultiSelectDropdownOption(data, LocalOptionEnabled.current)
  }
}
