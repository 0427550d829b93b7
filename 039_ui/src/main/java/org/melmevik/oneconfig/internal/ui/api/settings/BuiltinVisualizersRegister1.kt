/*
 * Draws a boolean Property as a switch-style BooleanOption, enabled or disabled by the
 * LocalOptionEnabled value of the surrounding composition.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption
import org.melmevik.oneconfig.internal.ui.components.settings.LocalOptionEnabled

internal object BuiltinVisualizersRegister1 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        BooleanOption(
            BooleanOptionData(
                prop = (prop as Property<Boolean>),
                style = BooleanOptionData.Style.Switch,
            ),
            enabled = LocalOptionEnabled.current,
        )
    }
}
