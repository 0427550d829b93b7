/*
 * Renders an effect-list property by wrapping it in EffectListOptionData and handing that to the
 * EffectListOption composable, with no enabled argument passed here.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.EffectListOption

object BuiltinEffectListVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        EffectListOption(
            EffectListOptionData(
                state = prop,
            )
        )
    }
}
