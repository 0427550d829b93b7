/*
 * Draws a property registered under CheckboxVisualizer by wrapping it in BooleanOptionData and
 * passing that to the BooleanOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption

internal object BuiltinVisualizersRegister2 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Style.Checkbox is the only difference from BuiltinVisualizersRegister1, which passes
        // Style.Switch.
        BooleanOption(
            BooleanOptionData(prop, BooleanOptionData.Style.Checkbox),
        )
    }
}
