/*
 * Shows a configuration property in Compose as a multi-select dropdown, through a stateless
 * singleton Visualizer.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption

internal object BuiltinVisualizersRegister21 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // Each run of this body builds a new MultiSelectDropdownOptionData from the property,
        // without remember.
        MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop))
    }
}
