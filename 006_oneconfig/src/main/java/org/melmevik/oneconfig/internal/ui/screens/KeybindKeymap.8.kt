package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle

// Draws the mouse outline and places the five button areas on it.
@Composable
private fun MouseBody(
    targets: List<KeyTarget>,
    conflicting: Set<Any>,
    unit: Dp,
) {
    val theme = OneConfigTheme.current
    val pixel = theme.style == ThemeStyle.Pixel
    val bodyW = unit * 2.4f
    val bodyH = unit * 4.2f
    val face = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val rim = lerp(theme.componentBackground, theme.textColor, 0.20f).copy(alpha = 1f)
    // Needs at least five targets, ordered left, right, middle, back, forward; fewer throws
    // IndexOutOfBoundsException.
    val left = targets[0]
    val right = targets[1]
    val middle = targets[2]
    val back = targets[3]
    val forward = targets[4]

    val split = bodyH * 0.42f
    // Half the width makes the rounded front a full semicircle; Pixel style keeps it square.
    val corner = if (pixel) 0.dp else bodyW / 2
    val groove = 1.5.dp
    // The side buttons sit on the left edge — forward above back, stacked with a small gap.
    val sideW = unit * 0.26f
    val sideH = unit * 0.62f

    // Only the outer top corner of each half rounds, so the two halves together form the
    // rounded front of the mouse.
    val leftShape = remember(corner) { RoundedCornerShape(corner, 0.dp, 0.dp, 0.dp) }
    val rightShape = remember(corner) { RoundedCornerShape(0.dp, corner, 0.dp, 0.dp) }
    val wheelShape = theme.shapes.pill
    val sideShape = theme.shapes.pill

    Box(Modifier.size(bodyW + sideW, bodyH)) {
        // Shifting the body right by half a side-button width makes the side buttons straddle its
        // left edge, half outside.
        Box(Modifier.offset(sideW / 2, 0.dp).size(bodyW, bodyH)) {
            Canvas(Modifier.size(bodyW, bodyH)) { drawMouseBody(pixel, rim, face, this) }
            // The left and right buttons split the top of the body, with a small groove between them.
            MouseButton(left, conflicting, Offset.Zero, bodyW / 2 - groove / 2, split, leftShape)
            // The right half starts one groove past the left half's end; with unit 40dp, bodyW is
            // 96dp, so left spans 0–47.25dp and right 48.75–96dp.
            MouseButton(
                right,
                conflicting,
                Offset((bodyW / 2 + groove / 2).value, 0f),
                bodyW / 2 - groove / 2,
                split,
                rightShape,
            )

            // Centred horizontally, the wheel covers 20%–62% of the height of the top buttons.
            MouseButton(
                middle,
                conflicting,
                Offset((bodyW / 2 - unit * 0.15f).value, (split * 0.2f).value),
                unit * 0.30f,
                split * 0.42f,
                wheelShape,
            )
        }
        MouseButton(forward, conflicting, Offset(0f, (bodyH * 0.5f).value), sideW, sideH, sideShape)
        MouseButton(
            back,
            conflicting,
            Offset(0f, (bodyH * 0.5f + sideH + 3.dp).value),
            sideW,
            sideH,
            sideShape,
        )
    }
}
