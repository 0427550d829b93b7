/*
 * Renders a color-list property by wrapping it in ColorListOptionData and passing that to
 * ColorListOption. No style or enabled flag is supplied here.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ColorListOption

internal object ColorListVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = ColorListOption(
        data = ColorListOptionData(prop),
    )
}
