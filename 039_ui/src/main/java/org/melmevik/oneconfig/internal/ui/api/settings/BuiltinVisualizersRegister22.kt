/*
 * Renders a Property as a color option by wrapping it in ColorOptionData and handing it to
 * ColorOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinVisualizersRegister22 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled value comes from localOptionEnabled at the call site's composition, not from
        // the property itself.
        ColorOption(ColorOptionData(prop), localOptionEnabled.current)
    }
}
