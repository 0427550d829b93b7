/*
 * Keeps one mutable, nullable layout-coordinates reference, visible only inside this file.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Holder for layout coordinates.
 */
private class CoordinatesHolder {
  /**
   * Starts null, so any reader must handle the unset case.
   */
  var coordinates: LayoutCoordinates? = null
}
