/*
 * Holds one shared default under the experimental marker: a 24 dp icon size.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
object PanelHeaderDefaults {
    val iconSize = 24.dp
}
