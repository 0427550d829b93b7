/*
 * Renders a Property as a radio button group by wrapping it in RadioButtonOptionData for the
 * RadioButtonOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.RadioButtonOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinVisualizersRegister21 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // localOptionEnabled.current is read during composition, so it reflects whatever value is
        // in scope where visualize is called.
        RadioButtonOption(RadioButtonOptionData(prop), localOptionEnabled.current)
    }
}
