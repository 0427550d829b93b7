/*
 * Singleton Visualizer with no state of its own that shows a property as a ColorOption, wrapping
 * it in ColorOptionData each time it composes.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister22 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled flag comes from the enclosing LocalOptionEnabled provider rather than from
        // the property itself.
        ColorOption(data = ColorOptionData(prop), enabled = LocalOptionEnabled.current)
    }
}
