/*
 * Draws a property holding an ArrayList of strings through EffectListOption, wrapping it in
 * EffectListOptionData with only the prop argument and passing no enabled flag.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.EffectListOption

internal object BuiltinVisualizersRegister12 : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        EffectListOption(
            EffectListOptionData(
                prop = (prop as Property<ArrayList<String>>),
            ),
        )
    }
}
