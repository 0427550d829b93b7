/*
 * Renders a property as a text option by casting it to a String Property, wrapping it in
 * TextOptionData and passing that to TextOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextOption

internal object BuiltinVisualizersRegister8 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The annotation silences the compiler warning raised by the unchecked generic cast to
        // Property<String>.
        @Suppress("UNCHECKED_CAST")
        TextOption(TextOptionData((prop as Property<String>)))
    }
}
