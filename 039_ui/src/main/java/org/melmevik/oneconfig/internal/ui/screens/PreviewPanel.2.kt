/*
 * Draws small interactive pieces of a preview panel: an icon button that highlights on hover, plus
 * dot patterns for drag and resize grips. The button reads hover from its own interaction source
 * and routes clicks to a second one with no indication, so its only visual feedback is a tinted
 * inset background. The grip helpers are DrawScope extensions that lay out dots from the current
 * canvas size.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Icon

@Composable
private fun TabButton(
    icon: String,
    label: String,
    tint: Color,
    shape: Shape,
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Clicks use this separate source with indication set to null, so pressing shows no ripple and
    // never affects the hover flag.
    val pressInteractionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()

    Box(
        modifier = modifier
            .hoverable(interactionSource = interactionSource)
            .clickable(
                interactionSource = pressInteractionSource,
                indication = null,
                enabled = enabled,
                onClickLabel = label,
                role = Role.Button,
                onClick = onClick,
            )
            .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The highlight is skipped when disabled and uses a fifth of the tint's own alpha, so a
        // tint at alpha 1.0 gives 0.2.
        if (hovered && enabled) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding(PreviewTabButtonInset)
                    .background(tint.copy(alpha = tint.alpha * 0.2f), shape),
            )
        }
        Icon(icon, label, Modifier.size(14.dp), tint)
    }
}

private fun DrawScope.dragGrip(color: Color) {
    val r = 1.dp.toPx()
    val step = 4.dp.toPx()
    val cols = 3
    val rows = 2
    // Centers the 3 by 2 grid: the columns span 2 steps (8dp), so startX is the center minus 4dp.
    val startX = size.width / 2f - step * (cols - 1) / 2f
    val startY = size.height / 2f - step * (rows - 1) / 2f
    for (row in 0 until rows) {
        for (col in 0 until cols) {
            drawCircle(color, r, Offset(startX + col * step, startY + row * step))
        }
    }
}

private fun DrawScope.resizeGrip(right: Boolean, bottom: Boolean, color: Color, cornerRadius: Float) {
    val r = 1.dp.toPx()
    val step = 3.5.dp.toPx()
    // The inset grows with the corner radius to keep dots clear of a rounded corner; a radius of
    // 10px adds 4px.
    val pad = 3.dp.toPx() + cornerRadius * 0.4f
    // Triangle of dots anchored at the chosen corner: 3 + 2 + 1
    for (a in 0 until 3) {
        // The inner bound shrinks as a grows, giving three, two, then one dot wherever a plus b is
        // at most 2.
        for (b in 0..(2 - a)) {
            val dotX = pad + a * step
            val dotY = pad + b * step
            // Offsets are measured from the right or bottom edge when those flags are set,
            // mirroring the triangle into that corner.
            val x = if (right) size.width - dotX else dotX
            val y = if (bottom) size.height - dotY else dotY
            drawCircle(color, r, Offset(x, y))
        }
    }
}
