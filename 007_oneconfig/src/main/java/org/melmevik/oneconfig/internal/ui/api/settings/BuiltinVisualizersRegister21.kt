/*
 * Singleton Visualizer with no state of its own that shows a property as a RadioButtonOption,
 * wrapping it in RadioButtonOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption

internal object BuiltinVisualizersRegister21 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Reading LocalOptionEnabled.current ties this call to the provided value, so a change in
        // that value recomposes it.
        RadioButtonOption(data = RadioButtonOptionData(prop), enabled = LocalOptionEnabled.current)
    }
}
