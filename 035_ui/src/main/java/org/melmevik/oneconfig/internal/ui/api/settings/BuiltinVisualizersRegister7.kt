/*
 * Shows a property as a dropdown: each call, recompositions included, wraps the property in a new
 * DropdownOptionData and passes it to DropdownOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption

object BuiltinVisualizersRegister7 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        DropdownOption(DropdownOptionData(prop))
    }
}
