/*
 * Hands a config property to the button settings composable, wrapped in ButtonOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption

internal object ButtonVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // A new ButtonOptionData wraps the property each time this composable runs, since nothing
        // caches it.
        ButtonOption(ButtonOptionData(prop))
    }
}
