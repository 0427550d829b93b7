/*
 * Visualizer object with no state that renders a property through NumberChainOption, after first
 * wrapping it in NumberChainOptionData.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Visualizer
import org.melmevik.oneconfig.internal.ui.components.settings.NumberChainOption

object BuiltinVisualizersRegister6: Visualizer {
    @Composable
    override fun visualize(prop: Property<*>) {
        // The property's star-projected type is passed on unchanged, so type handling lies with
        // NumberChainOptionData.
        NumberChainOption(NumberChainOptionData(prop))
    }
}
