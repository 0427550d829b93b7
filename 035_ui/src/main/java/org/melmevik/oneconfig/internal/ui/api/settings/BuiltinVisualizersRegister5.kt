/*
 * Shows a property as a text field: each call, recompositions included, wraps it in a new
 * TextOptionData and passes it to TextOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

object BuiltinVisualizersRegister5 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        TextOption(TextOptionData(prop))
    }
}
