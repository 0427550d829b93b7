/*
 * Renders a Property as a slider by building a new SliderOptionData from it on each call to
 * visualize and handing it to SliderOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.SliderOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

internal object BuiltinVisualizersRegister3 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        // The enabled state is taken from localOptionEnabled.current, so it matches the value set
        // by the enclosing composition.
        SliderOption(SliderOptionData(prop), localOptionEnabled.current)
    }
}
