/*
 * Singleton Visualizer with no state of its own that shows a property as a KeybindOption, wrapping
 * it in KeybindOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister23 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Enabled state is taken from whatever value an ancestor provides for LocalOptionEnabled
        // at this point.
        KeybindOption(data = KeybindOptionData(prop), enabled = LocalOptionEnabled.current)
    }
}
