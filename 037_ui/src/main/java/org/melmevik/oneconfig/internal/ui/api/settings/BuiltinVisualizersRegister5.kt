/*
 * Shows a configuration property in Compose as an inheritable slider, through a singleton
 * Visualizer.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InheritableSliderOption

internal object BuiltinVisualizersRegister5 : Visualizer {
    @Composable
    override fun visualize(prop: Property<out Any?>) {
        // A new InheritableSliderOptionData is built from the property on every run, because
        // nothing is remembered across recompositions.
        InheritableSliderOption(InheritableSliderOptionData(prop))
    }
}
