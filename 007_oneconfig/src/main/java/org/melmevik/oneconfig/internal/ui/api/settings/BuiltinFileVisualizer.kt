/*
 * Renders a file property through the FileOption composable, wrapping the property in
 * FileOptionData and passing an enabled flag alongside it.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinFileVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        FileOption(
            FileOptionData(
                state = prop,
            ),
            enabled = localOptionEnabled.current,
        )
    }
}
