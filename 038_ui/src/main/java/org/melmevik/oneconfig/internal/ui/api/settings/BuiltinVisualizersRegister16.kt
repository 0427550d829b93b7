/*
 * Shows a property as a dropdown: DropdownOptionData wraps it and DropdownOption draws it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption

@Suppress("unused")
object BuiltinVisualizersRegister16 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Unlike the slider and checkbox visualizers, this one passes no style.
        DropdownOption(DropdownOptionData(prop))
    }
}
