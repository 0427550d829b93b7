package org.melmevik.design.ui.components

import androidx.compose.ui.layout.LayoutCoordinates

// Mutable holder for the latest layout coordinates.
internal class ReorderCoordinates {
    /**
     * Stays null until set; readers must handle no layout yet.
     */
    var coordinates: LayoutCoordinates? = null
}
