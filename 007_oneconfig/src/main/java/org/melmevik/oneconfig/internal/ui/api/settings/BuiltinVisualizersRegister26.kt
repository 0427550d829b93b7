/*
 * Renders a Property as a multi-select dropdown setting by wrapping it in
 * MultiSelectDropdownOptionData and passing that to MultiSelectDropdownOption during composition.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.MultiSelectDropdownOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

internal object BuiltinVisualizersRegister26 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled flag is read from localOptionEnabled.current at this point, so it follows
        // whatever value the enclosing composition provides.
        MultiSelectDropdownOption(MultiSelectDropdownOptionData(prop), localOptionEnabled.current)
    }
}
