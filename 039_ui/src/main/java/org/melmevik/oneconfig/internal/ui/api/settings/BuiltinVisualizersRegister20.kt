/*
 * Renders a Property as a dropdown by wrapping it in DropdownOptionData and passing it to the
 * DropdownOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinVisualizersRegister20 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The wrapper is built anew each time visualize runs, and localOptionEnabled is read at
        // this point in the composition.
        DropdownOption(DropdownOptionData(prop), localOptionEnabled.current)
    }
}
