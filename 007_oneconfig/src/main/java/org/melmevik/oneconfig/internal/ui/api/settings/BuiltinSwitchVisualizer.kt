/*
 * Renders a boolean property as a switch: the property goes into BooleanOptionData, and
 * BooleanOption draws it, enabled or disabled according to localOptionEnabled at composition time.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption
import org.melmevik.oneconfig.internal.ui.components.settings.localOptionEnabled

object BuiltinSwitchVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        BooleanOption(
            BooleanOptionData(
                state = prop,
                style = BooleanOptionData.Style.Switch,
            ),
            enabled = localOptionEnabled.current,
        )
    }
}
