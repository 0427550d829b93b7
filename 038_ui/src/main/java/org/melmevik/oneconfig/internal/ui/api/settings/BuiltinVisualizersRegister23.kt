/*
 * Visualizer singleton that displays a property through the InfoOption composable, after wrapping
 * it in InfoOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption

object BuiltinVisualizersRegister23 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // A new InfoOptionData is created on each run of this composable, because nothing here
        // caches it.
        InfoOption(InfoOptionData(prop))
    }
}
