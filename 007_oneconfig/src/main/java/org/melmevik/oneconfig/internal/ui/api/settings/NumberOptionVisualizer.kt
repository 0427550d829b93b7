/*
 * Renders a numeric property by wrapping it in NumberOptionData and passing it, with the enabled
 * flag from the nearest LocalOptionEnabled provider, to the NumberOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object NumberOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        NumberOption(NumberOptionData(prop), LocalOptionEnabled.current)
    }
}
