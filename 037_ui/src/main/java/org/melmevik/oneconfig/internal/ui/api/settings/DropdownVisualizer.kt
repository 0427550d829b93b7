/*
 * Hands a config property to the dropdown settings composable, wrapped in DropdownOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption

/**
 * An object with no fields, so one shared instance serves every property it is given.
 */
internal object DropdownVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        DropdownOption(DropdownOptionData(prop))
    }
}
