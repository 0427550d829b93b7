package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp

/** Draws a slice icon at a fixed dp size. Square icons draw against the origin recorded when they are
 * placed; other icons draw straight into their box. */
@Composable
private fun WheelIcon(draw: DrawScope.(c: Size, ink: Color) -> Unit, ink: Color, square: Boolean, iconSize: Dp) {
    // Written from onPlaced, read by the following drawBehind.
    val origin = remember { FloatArray(2) }
    // Spacer has no content, so the icon exists only as what drawBehind paints inside this
    // iconSize box.
    Spacer(
        Modifier
            .size(iconSize)
            // Only square icons track their placement; the origin is their centre in root coordinates.
            .then(if (square) Modifier.onPlaced { origin[0] = it.positionInRoot().x + it.size.width / 2f; origin[1] = it.positionInRoot().y + it.size.height / 2f } else Modifier)
            .drawBehind {
                if (square) {
                    // Square icons are drawn relative to the recorded origin.
                    val cx = origin[0]; val cy = origin[1]
                    // A drawn point equal to the recorded centre lands at the box's top-left; with
                    // a centre of (100, 40), draw point (110, 40) appears 10 px right of that
                    // corner. The size handed to draw stays the box size.
                    translate(left = -cx, top = -cy) { draw(size, ink) }
                } else draw(size, ink)
            },
    )
}
