/*
 * Shows a property as a checkbox: BooleanOptionData wraps it and BooleanOption draws it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption

@Suppress("unused")
object BuiltinVisualizersRegister2 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The checkbox style is fixed here and is not read from the property.
        BooleanOption(BooleanOptionData(prop, BooleanOptionData.Style.Checkbox))
    }
}
