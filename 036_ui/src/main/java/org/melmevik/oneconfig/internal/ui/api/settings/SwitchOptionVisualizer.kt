/*
 * Draws a boolean property as a switch by wrapping it in BooleanOptionData with the Switch style
 * and passing that to BooleanOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption

internal object SwitchOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = BooleanOption(BooleanOptionData(prop, BooleanOptionData.Style.Switch))
}
