/*
 * Singleton Visualizer with no state of its own that shows a property as a ButtonOption, wrapping
 * it in ButtonOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister24 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled flag follows the nearest LocalOptionEnabled provider, set by an enclosing
        // composable.
        ButtonOption(data = ButtonOptionData(prop), enabled = LocalOptionEnabled.current)
    }
}
