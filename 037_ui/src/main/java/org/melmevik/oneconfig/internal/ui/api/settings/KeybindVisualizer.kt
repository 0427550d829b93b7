/*
 * Hands a config property to the keybind settings composable, wrapped in KeybindOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption

internal object KeybindVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The property arrives as Property<*>, and this object does no type check before wrapping
        // it.
        KeybindOption(KeybindOptionData(prop))
    }
}
