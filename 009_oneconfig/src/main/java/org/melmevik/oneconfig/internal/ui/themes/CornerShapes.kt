/*
 * Bundles seven Compose Shape values, one for each kind of UI element, such as backgrounds, icons
 * and the scroll bar.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.ui.graphics.Shape

internal class CornerShapes(
    val background: Shape,
    val small: Shape,
    val medium: Shape,
    val tiny: Shape,
    val circle: Shape,
    val modIcon: Shape,
    val scrollBar: Shape
)
