/*
 * Renders a text-list property by wrapping it in TextListOptionData and passing that to the
 * TextListOption composable, with no enabled argument.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption

object BuiltinTextListVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        TextListOption(
            TextListOptionData(
                state = prop,
            )
        )
    }
}
