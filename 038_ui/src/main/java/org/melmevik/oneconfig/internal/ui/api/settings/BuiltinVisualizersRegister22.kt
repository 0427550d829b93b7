/*
 * Visualizer object with no state for multi-select dropdowns, passing the given property through
 * MultiSelectDropdownOptionData into the MultiSelectDropdownOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption

object BuiltinVisualizersRegister22 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The Property<*> is not type-checked here, so any property routed to this visualizer
        // reaches the data constructor.
        MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop))
    }
}
