/*
 * Renders a Property by wrapping it in InfoOptionData for InfoOption, and passes no enabled flag
 * from localOptionEnabled.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.InfoOption

internal object BuiltinVisualizersRegister27 : Visualizer {

    @Composable
    override fun visualize(prop: Property<*>) {
        InfoOption(InfoOptionData(prop))
    }
}
