/*
 * Shows a property as a file picker: each call, recompositions included, wraps it in a new
 * FileOptionData and passes it to FileOption.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption

object BuiltinVisualizersRegister6 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        FileOption(FileOptionData(prop))
    }
}
