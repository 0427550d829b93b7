/*
 * Renders a Property as a button by wrapping it in ButtonOptionData and passing it to
 * ButtonOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinVisualizersRegister24 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // Like the other visualizers here, the state of localOptionEnabled in the surrounding
        // composition is forwarded as the second argument.
        ButtonOption(ButtonOptionData(prop), localOptionEnabled.current)
    }
}
