/*
 * Draws a java.io.File property as a FileOption, enabled or disabled by
 * LocalOptionEnabled.current, which is read during composition so a change to that local
 * recomposes the option.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import java.io.File
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.FileOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister13 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        FileOption(
            FileOptionData(
                prop = (prop as Property<File>),
            ),
            enabled = LocalOptionEnabled.current,
        )
    }
}
