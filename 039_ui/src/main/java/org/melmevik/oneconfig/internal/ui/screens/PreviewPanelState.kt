/*
 * Holds one preview panel's position, scale and visibility as Compose snapshot state, so readers
 * recompose whenever the resize gesture writes them.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * State of one panel preview: its [target] position, its [scale] and whether it is [hidden].
 */
internal class PreviewPanelState(target: Offset = Offset.Zero) {
    var target: Offset by mutableStateOf(target)

    /**
     * Starts at 1, so the panel begins at its base size.
     */
    var scale: Float by mutableFloatStateOf(1f)

    /**
     * Whether the preview is hidden.
     */
    var hidden: Boolean by mutableStateOf(false)

}
