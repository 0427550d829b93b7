/*
 * Renders a boolean property as a checkbox-style option. It wraps the property in option data and
 * hands that to the shared BooleanOption component.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BooleanVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        val data = BooleanOptionData(prop, BooleanOptionData.Style.Checkbox)
        // The enabled flag is read from the composition local, so it follows the value supplied by
        // the nearest enclosing provider.
        BooleanOption(data, LocalOptionEnabled.current)
    }
}
