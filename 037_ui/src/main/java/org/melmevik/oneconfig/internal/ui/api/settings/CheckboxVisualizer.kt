/*
 * Hands a config property to the BooleanOption settings composable, fixed to the checkbox style.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.BooleanOption

internal object CheckboxVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The only choice made here is Style.Checkbox; the property itself is passed through
        // unchanged.
        BooleanOption(BooleanOptionData(prop, BooleanOptionData.Style.Checkbox))
    }
}
