/*
 * Singleton Visualizer that shows a property as an inheritable slider, building
 * InheritableSliderOptionData from it for InheritableSliderOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InheritableSliderOption

object BuiltinVisualizersRegister5 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The object keeps no fields, so the same instance can serve every property passed to it.
        InheritableSliderOption(InheritableSliderOptionData(prop))
    }
}
