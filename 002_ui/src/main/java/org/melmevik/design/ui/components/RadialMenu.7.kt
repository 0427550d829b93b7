package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import org.melmevik.design.ui.theme.PolyTheme
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Number of wedges that get a digit key; the last of them shows 0. */
internal val MAX_NUMBER_KEYS = 10

/** Keycap-number opacity, relative to the label colour. */
private val NUMBER_ALPHA = 0.42f

/** Breathing room each side between a wedge label and the seam that borders it. */
private val WEDGE_GAP = 4.dp

/** The narrowest room a wedge label is given. */
private val SLOT_MIN_WIDTH = 30.dp

/** Extra width taken off the chord budget of a wedge label. */
private val SLOT_INSET = 0.dp

@Composable
private fun WheelSlot(
    item: RadialMenuItem,
    index: Int,
    hovered: Boolean,
    sector: Float,
    pop: State<Float>,
    outer: Dp,
    inner: Dp,
    square: Boolean,
    iconSize: Dp,
    showNumber: Boolean,
    text: WheelText,
    slot: (@Composable (RadialMenuItem, Int, hovered: Boolean, contentColor: Color) -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val ink = when {
        hovered -> theme.accentTextColor
        item.enabled -> theme.textColor
        else -> theme.textColorSecondary
    }
    // Direction from the wheel centre to the middle of this wedge.
    val angle = midAngle(index, sector)
    val dirX = cos(angle).toFloat()
    val dirY = sin(angle).toFloat()
    // Halfway between the rings; in square mode pushed out toward the square's edge.
    val base = (outer + inner) / 2
    val radius = if (square) base / squareReach(angle) else base
    // Chord of one wedge at the mid ring, minus the gaps to its seams, capped by
    // the ring depth and never narrower than SLOT_MIN_WIDTH.
    val retained = (2.0 * sin(PI / max(2.0, 360.0 / sector))).toFloat()
    // retained is the chord factor 2·sin(π/n) for n wedges, with n held at 2 or more so it never
    // exceeds 2. For a 45° sector, n is 8 and the factor is about 0.765. With a 60dp mid ring,
    // that gives a chord of about 45.9dp, and removing both gaps leaves about 37.9dp.
    val slotWidth = min(base * retained - WEDGE_GAP * 2 - SLOT_INSET, (outer - inner) * 1.4f)
        .coerceAtLeast(SLOT_MIN_WIDTH)
    val disabledAlpha = theme.disabledAlpha
    Column(
        modifier = Modifier
            .offset {
                // Places the block along the wedge direction at the slot radius.
                val r = radius.toPx()
                IntOffset((dirX * r).roundToInt(), (dirY * r).roundToInt())
            }
            .width(slotWidth)
            .graphicsLayer {
                // Grows out from the wheel centre along this wedge as the menu pops open.
                val p = pop.value
                scaleX = p
                scaleY = p
                // Puts the pivot on the block edge that faces the wheel centre. A wedge pointing
                // right (dirX 1, dirY 0) pivots at (0, 0.5), its left edge.
                transformOrigin = TransformOrigin(0.5f - dirX / 2f, 0.5f - dirY / 2f)
                // Disabled slots fade to disabledAlpha of the pop value. The clamp keeps alpha
                // within 0..1 even if pop leaves that range.
                alpha = (if (item.enabled) p else p * disabledAlpha).coerceIn(0f, 1f)
            },
        verticalArrangement = Arrangement.spacedBy(spacing.xxs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (slot != null) {
            // A custom slot replaces the icon, the label and the key number.
            slot(item, index, hovered, ink)
        } else {
            val drawIcon = item.drawIcon
            // drawIcon wins over icon when both are set.
            if (drawIcon != null) {
                WheelIcon(drawIcon, ink, square, iconSize)
            } else if (item.icon != null) {
                Icon(item.icon, null, Modifier.size(iconSize), ink)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                item.dot?.let { dot ->
                    Box(
                        Modifier
                            .size(StatusDotDefaults.size)
                            .clip(theme.shapes.circle)
                            .background(dot),
                    )
                }
                // The label wraps to at most two lines inside the slot width.
                LayoutText(
                    item.label,
                    text.label,
                    ink,
                    Modifier.widthIn(max = slotWidth),
                    maxLines = 2,
                    align = TextAlign.Center,
                )
            }
            // Only the first MAX_NUMBER_KEYS wedges get a key. Index 0 shows 1, index 8 shows 9,
            // and index 9 wraps to 0.
            if (showNumber && index < MAX_NUMBER_KEYS) {
                // The number's alpha scales the ink's own alpha, so it stays proportionally
                // fainter on secondary and accent colours.
                LayoutText(
                    text = ((index + 1) % MAX_NUMBER_KEYS).toString(),
                    style = text.number,
                    color = ink.copy(alpha = ink.alpha * NUMBER_ALPHA),
                    maxLines = 1,
                    align = TextAlign.Center,
                )
            }
        }
    }
}
