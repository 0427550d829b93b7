/*
 * Renders a Property as a keybind option by wrapping it in KeybindOptionData for the KeybindOption
 * composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinVisualizersRegister23 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // A new KeybindOptionData is created around prop on each call, alongside the current
        // localOptionEnabled value.
        KeybindOption(KeybindOptionData(prop), localOptionEnabled.current)
    }
}
