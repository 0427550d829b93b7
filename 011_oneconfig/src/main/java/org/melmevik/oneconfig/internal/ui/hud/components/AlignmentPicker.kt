/*
 * Draws a 3×3 alignment picker with Compose, one cell for each PolyAlign value. AlignmentPicker
 * places nine AlignmentCell boxes and keeps track of which cell the pointer is over. Each cell
 * animates a hover overlay and a selection pulse, then hands the pulse scale to CellIndicator,
 * which draws a plus for the centre, brackets for corners and ticks for edges. A click reports the
 * cell's PolyAlign through onChange, but the highlight follows only the alignment argument, so the
 * caller must pass the new value back in for it to move. Cell labels are translation keys built
 * from the enum name, with English fallbacks.
 */
package org.melmevik.oneconfig.internal.ui.hud.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.cornerRadiusOrNull
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Maps each alignment to its (column, row) cell, with columns growing left to right and rows top
 * to bottom.
 */
private val alignmentGrid = mapOf(
    PolyAlign.TopLeft to (0 to 0), PolyAlign.Top to (1 to 0), PolyAlign.TopRight to (2 to 0),
    PolyAlign.Left to (0 to 1), PolyAlign.Center to (1 to 1), PolyAlign.Right to (2 to 1),
    PolyAlign.BottomLeft to (0 to 2), PolyAlign.Bottom to (1 to 2), PolyAlign.BottomRight to (2 to 2),
)
/**
 * Reverse lookup used while iterating cells. It depends on the nine pairs being distinct, because
 * associate keeps only the last entry for a repeated key.
 */
private val gridAlignment = alignmentGrid.entries.associate { (k, v) -> v to k }
/**
 * Run through the theme's shape to get the corner radius of the centre cell's square outline.
 */
private val CENTER_INDICATOR_RADIUS = 6.dp

/** Fallback labels used when no translation is available. */
private val alignmentLabels = mapOf(
    PolyAlign.TopLeft to "Top left", PolyAlign.Top to "Top", PolyAlign.TopRight to "Top right",
    PolyAlign.Left to "Left", PolyAlign.Center to "Centre", PolyAlign.Right to "Right",
    PolyAlign.BottomLeft to "Bottom left", PolyAlign.Bottom to "Bottom", PolyAlign.BottomRight to "Bottom right",
)

/**
 * The selection is never stored here. Only hover is local state, holding the pointer's (column,
 * row) pair or null.
 */
@Composable
fun AlignmentPicker(alignment: PolyAlign, onChange: (PolyAlign) -> Unit) {
    val theme = localTheme.current
    val accentColor = accent
    val activeColor = theme.textColor
    val inactiveColor = theme.textColorSecondary
    var hovered by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val total = 125.dp
    // 125dp / 3 ≈ 41.67dp, so three cells span the box exactly.
    val cell = total / 3f

    Box(
        Modifier
            .size(total)
            .clip(theme.popupShape)
            .background(theme.popupBackground, theme.popupShape)
            .border(1.dp, theme.borderColor, theme.popupShape),
    ) {
        // Row-major loop where x is the column and y the row. Cells are placed by absolute offset,
        // so loop order affects only which cell draws over which.
        for (y in 0..2) for (x in 0..2) {
            // With the full map every pair resolves, so continue is never reached.
            val cellAlign = gridAlignment[x to y] ?: continue
            val isSelected = alignment == cellAlign
            // onChange runs inside withMutableSnapshot, so any state it writes is applied together
            // when it returns.
            AlignmentCell(
                label = alignmentLabel(cellAlign),
                col = x, row = y, cellSize = cell,
                isSelected = isSelected,
                isHovered = hovered == (x to y),
                accentColor = accentColor, activeColor = activeColor, inactiveColor = inactiveColor,
                onHover = { hov -> hovered = if (hov) x to y else null },
                onClick = { Snapshot.withMutableSnapshot { onChange(cellAlign) } },
            )
        }
    }
}

@Composable
private fun AlignmentCell(
    label: String, col: Int, row: Int, cellSize: Dp,
    isSelected: Boolean, isHovered: Boolean,
    accentColor: Color, activeColor: Color, inactiveColor: Color,
    onHover: (Boolean) -> Unit, onClick: () -> Unit,
) {
    // Selection outranks hover, so a hovered selected cell keeps the accent colour.
    val dotColor = if (isSelected) accentColor else if (isHovered) activeColor else inactiveColor
    // Remembered per cell so the animated values persist across recompositions.
    val hoverAlpha = remember { Animatable(0f) }
    val dotScale = remember { Animatable(1f) }
    val hoverOverlayAlpha = localTheme.current.hoverOverlayAlpha

    // Overshoot pulse on selection
    LaunchedEffect(isSelected) {
        // A spring with damping 0.5 overshoots past 1.15, then a tween settles back to 1. This
        // runs only when isSelected turns true and reduced motion is off.
        if (isSelected && !Motion.reduced) {
            dotScale.animateTo(1.15f, spring(dampingRatio = 0.5f, stiffness = 1500f))
            dotScale.animateTo(1f, tween(Motion.standard))
        }
    }

    // Subtle hover overlay
    LaunchedEffect(isHovered, isSelected, hoverOverlayAlpha) {
        // The target is the theme's overlay alpha only while the cell is hovered and not selected,
        // otherwise 0. Each key change restarts the animation from the current value.
        hoverAlpha.animateTo(if (isHovered && !isSelected) hoverOverlayAlpha else 0f,
            Motion.tweenSpec())
    }

    // The cell at column 2, row 1 sits at (83.3dp, 41.67dp). control supplies the click handling
    // plus a radio-button accessibility role that carries the selected state.
    val mod = Modifier
        .absoluteOffset(cellSize * col, cellSize * row)
        .size(cellSize)
        .onPointerEvent(PointerEventType.Enter) { onHover(true) }
        .onPointerEvent(PointerEventType.Exit) { onHover(false) }
        .control(label = label, onClick = onClick, role = A11yRole.RadioButton, selected = isSelected)

    Box(mod, contentAlignment = Alignment.Center) {
        // The overlay box is composed only while its alpha is above zero.
        if (hoverAlpha.value > 0f) {
            Box(Modifier.fillMaxSize().background(activeColor.copy(alpha = hoverAlpha.value)))
        }
        CellIndicator(col, row, isSelected, isHovered, dotScale.value, dotColor, cellSize)
    }
}

/** Center cell gets a plus, corner cells get brackets, edge cells get ticks. */
@Composable
private fun CellIndicator(
    col: Int, row: Int,
    isSelected: Boolean, isHovered: Boolean, scale: Float, color: Color, cellSize: Dp,
) {
    // Falls back to 0dp, meaning square corners, when the themed shape yields no radius.
    val centerRadius = PolyTheme.shape(CENTER_INDICATOR_RADIUS).cornerRadiusOrNull() ?: 0.dp
    val isCenter = col == 1 && row == 1
    // A cell is a corner when both its column and row are 0 or 2. Every other non-centre cell is
    // an edge.
    val isCorner = (col == 0 || col == 2) && (row == 0 || row == 2)

    Box(
        Modifier
            .size(cellSize)
            .drawBehind {
                // Both values scale with the pulse. At scale 1.15 the stroke is 1.725dp and the
                // length 9.2dp.
                val strokeW = (1.5f * scale).dp.toPx()
                val len = (8f * scale).dp.toPx()

                if (isCenter) {
                    // The centre is drawn heavier: at scale 1 it gets a 1.8dp stroke and a 12.8dp
                    // arm span.
                    drawCenterPlus(color, size, strokeW * 1.2f, len * 1.6f, centerRadius.toPx())
                } else if (isCorner) {
                    drawCornerBracket(col, row, color, size, strokeW, len)
                } else {
                    drawEdgeTick(col, row, color, size, strokeW, len)
                }
            },
    )
}

/** Plus sign inside a faint rounded square outline. */
private fun DrawScope.drawCenterPlus(
    color: Color, s: Size,
    strokeW: Float, armLen: Float, cornerRadius: Float,
) {
    // Both arms are armLen long and cross at the cell's centre.
    val cx = s.width / 2f
    val cy = s.height / 2f
    val half = armLen / 2f

    drawLine(color, Offset(cx - half, cy), Offset(cx + half, cy), strokeW, StrokeCap.Round)
    drawLine(color, Offset(cx, cy - half), Offset(cx, cy + half), strokeW, StrokeCap.Round)

    // The outline square is 1.55× the arm span, so a 20px span gives a 31px square. It is drawn at
    // 13% alpha with 0.8× the stroke width.
    val rrSize = armLen * 1.55f
    val fillAlpha = 0.13f

    drawRoundRect(
        color = color.copy(alpha = fillAlpha),
        topLeft = Offset(cx - rrSize / 2f, cy - rrSize / 2f),
        size = Size(rrSize, rrSize),
        cornerRadius = CornerRadius(cornerRadius),
        style = Stroke(width = strokeW * 0.8f),
    )
}

/** L-shaped bracket at corner cells - the two edges that meet at the cell's corner. */
private fun DrawScope.drawCornerBracket(
    col: Int, row: Int, color: Color, s: Size, strokeW: Float, len: Float,
) {
    // The bracket vertex sits 22% of the width in from the cell's outer corner. In a 100px cell
    // that is (22,22) for the top-left cell and (78,78) for the bottom-right.
    val pad = s.width * 0.22f
    val cx = if (col == 0) pad else s.width - pad
    val cy = if (row == 0) pad else s.height - pad
    // These signs point both arms back toward the cell's centre.
    val hDir = if (col == 0) 1f else -1f
    val vDir = if (row == 0) 1f else -1f

    drawLine(color, Offset(cx, cy), Offset(cx + hDir * len, cy), strokeW, StrokeCap.Round)
    drawLine(color, Offset(cx, cy), Offset(cx, cy + vDir * len), strokeW, StrokeCap.Round)
}

/** T-shaped tick at edge cells pointing toward center. */
private fun DrawScope.drawEdgeTick(
    col: Int, row: Int, color: Color, s: Size, strokeW: Float, len: Float,
) {
    val cx = s.width / 2f
    val cy = s.height / 2f
    // Row 1 holds the left and right cells. Any other edge cell is top or bottom with column 1.
    val isHorizontalEdge = row == 1
    // True for the left and top cells.
    val nearStart = col == 0 || row == 0

    if (isHorizontalEdge) {
        // With cx=50 and len=10, the left cell's spine runs from x=47 to x=55, and a 10px crossbar
        // sits at x=55 on the side facing the grid centre.
        val tipX = if (nearStart) cx + len * 0.5f else cx - len * 0.5f
        val spineStart = if (nearStart) cx - len * 0.3f else cx + len * 0.3f
        drawLine(color, Offset(spineStart, cy), Offset(tipX, cy), strokeW, StrokeCap.Round)
        drawLine(color, Offset(tipX, cy - len * 0.5f), Offset(tipX, cy + len * 0.5f), strokeW, StrokeCap.Round)
    } else {
        // This is the same shape rotated for the top and bottom cells, with the crossbar again on
        // the side toward the grid centre.
        val tipY = if (nearStart) cy + len * 0.5f else cy - len * 0.5f
        val spineStart = if (nearStart) cy - len * 0.3f else cy + len * 0.3f
        drawLine(color, Offset(cx, spineStart), Offset(cx, tipY), strokeW, StrokeCap.Round)
        drawLine(color, Offset(cx - len * 0.5f, tipY), Offset(cx + len * 0.5f, tipY), strokeW, StrokeCap.Round)
    }
}

/**
 * The regex inserts an underscore at each lowercase-to-uppercase boundary before lowercasing, so
 * TopLeft becomes oneconfig.hud.alignment.top_left. translated also receives the English label, or
 * the enum name if the map has no entry.
 */
private fun alignmentLabel(align: PolyAlign): String {
    val key = "oneconfig.hud.alignment.${align.name.replace("(?<=[a-z])(?=[A-Z])".toRegex(), "_").lowercase()}"
    return translated(key, alignmentLabels[align] ?: align.name)
}
