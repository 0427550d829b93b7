/*
 * Shows a property as a button: ButtonOptionData wraps it and ButtonOption draws it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption

@Suppress("unused")
object BuiltinVisualizersRegister20 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        ButtonOption(ButtonOptionData(prop))
    }
}
