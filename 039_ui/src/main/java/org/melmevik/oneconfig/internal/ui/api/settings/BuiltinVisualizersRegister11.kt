/*
 * Draws a property holding an ArrayList of strings as an ItemListOption; the unchecked cast means
 * a property of another type fails only when its value is used.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.ItemListOption

internal object BuiltinVisualizersRegister11 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        ItemListOption(
            ItemListOptionData(
                prop = (prop as Property<ArrayList<String>>),
            ),
        )
    }
}
