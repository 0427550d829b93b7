/*
 * Draws a property registered under KeybindVisualizer by wrapping it in KeybindOptionData and
 * handing that data object to the KeybindOption composable for display.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption

internal object BuiltinVisualizersRegister10 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        KeybindOption(
            KeybindOptionData(prop),
        )
    }
}
