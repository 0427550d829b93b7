/*
 * Draws a property registered under SwitchVisualizer by wrapping it in BooleanOptionData and
 * passing that to the BooleanOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption

internal object BuiltinVisualizersRegister1 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Style.Switch is the only difference from BuiltinVisualizersRegister2, which passes
        // Style.Checkbox.
        BooleanOption(
            BooleanOptionData(prop, BooleanOptionData.Style.Switch),
        )
    }
}
