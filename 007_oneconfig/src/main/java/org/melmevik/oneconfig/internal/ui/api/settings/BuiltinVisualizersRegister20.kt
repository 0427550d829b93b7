/*
 * Singleton Visualizer with no state of its own that shows a property as a DropdownOption,
 * wrapping it in DropdownOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister20 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled flag is read from the nearest LocalOptionEnabled provider, so an enclosing
        // composable decides it, not the property.
        DropdownOption(data = DropdownOptionData(prop), enabled = LocalOptionEnabled.current)
    }
}
