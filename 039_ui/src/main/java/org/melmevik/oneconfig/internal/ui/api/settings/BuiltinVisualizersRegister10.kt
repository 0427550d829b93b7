/*
 * Draws a property holding an ArrayList of strings as a TextListOption, passing no enabled flag,
 * in line with its plain Visualizer.register entry.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.TextListOption

internal object BuiltinVisualizersRegister10 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        TextListOption(
            TextListOptionData(
                prop = (prop as Property<ArrayList<String>>),
            ),
        )
    }
}
