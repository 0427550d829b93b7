package org.melmevik.design.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.invalidateMeasurement
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset

/**
 * The opposite of padding: the content is measured [by] larger on every side and placed that far
 * outside the node's own bounds, so it overhangs its slot without moving its neighbours.
 */
internal class OutsetNode(by: Dp) : Modifier.Node(), LayoutModifierNode {
    var by: Dp = by
        set(value) {
            if (field == value) return
            field = value
            // Only an attached node has a layout to remeasure.
            if (isAttached) invalidateMeasurement()
        }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val px = by.roundToPx().coerceAtLeast(0)
        val placeable = measurable.measure(constraints.offset(2 * px, 2 * px))
        val width = constraints.constrainWidth((placeable.width - 2 * px).coerceAtLeast(0))
        val height = constraints.constrainHeight((placeable.height - 2 * px).coerceAtLeast(0))
        return layout(width, height) { placeable.place(-px, -px) }
    }
}
