/*
 * Draws a property as a dropdown that allows several selections by wrapping it in
 * MultiSelectDropdownOptionData and passing that to MultiSelectDropdownOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption

internal object MultiSelectDropdownOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop))
}
