/*
 * Mutable holder for an anchor's layout coordinates, null until set, plus a focus flag.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.layout.LayoutCoordinates

internal class AnchorHolder {
    var coordinates: LayoutCoordinates? = null
    var focused: Boolean = false
}
