/*
 * Draws a property registered under MultiSelectDropdownVisualizer by wrapping it in
 * MultiSelectDropdownOptionData and passing that data object to the MultiSelectDropdownOption
 * composable for display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption

internal object BuiltinVisualizersRegister13 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        MultiSelectDropdownOption(
            MultiSelectDropdownOptionData(prop),
        )
    }
}
