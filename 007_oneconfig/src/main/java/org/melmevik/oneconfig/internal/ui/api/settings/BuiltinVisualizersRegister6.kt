/*
 * Renders a Property by wrapping it in InheritableSliderOptionData and handing that to
 * InheritableSliderOption, with no enabled flag read from localOptionEnabled.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InheritableSliderOption

internal object BuiltinVisualizersRegister6 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        InheritableSliderOption(InheritableSliderOptionData(prop))
    }
}
