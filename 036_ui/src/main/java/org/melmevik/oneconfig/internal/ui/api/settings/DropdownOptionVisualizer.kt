/*
 * Draws a property as a single-choice dropdown by wrapping it in DropdownOptionData and passing
 * that to the DropdownOption composable.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.DropdownOption

internal object DropdownOptionVisualizer : Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) = DropdownOption(DropdownOptionData(prop))
}
