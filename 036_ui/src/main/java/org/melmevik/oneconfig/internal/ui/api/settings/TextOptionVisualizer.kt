/*
 * Draws a property as a text field by wrapping it in TextOptionData and passing that to the
 * TextOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

internal object TextOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = TextOption(TextOptionData(prop))
}
