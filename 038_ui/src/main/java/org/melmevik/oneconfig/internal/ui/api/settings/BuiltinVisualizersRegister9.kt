/*
 * Renders a property as a text list option by casting it to Property<Any> and passing it, wrapped
 * in TextListOptionData, to TextListOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption

internal object BuiltinVisualizersRegister9 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The annotation silences the compiler warning raised by the unchecked generic cast to
        // Property<Any>.
        @Suppress("UNCHECKED_CAST")
        TextListOption(TextListOptionData(prop as Property<Any>))
    }
}
