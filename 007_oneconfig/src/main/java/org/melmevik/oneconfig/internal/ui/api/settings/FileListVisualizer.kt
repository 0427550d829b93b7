/*
 * Renders a file-list property by wrapping it in FileListOptionData and passing it to
 * FileListOption. No style or enabled flag is supplied here.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.FileListOption

internal object FileListVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = FileListOption(data = FileListOptionData(prop))
}
