/*
 * Measures three children with their minimums removed and stacks them: the second sits one gap
 * above the third, and the first is centred on that pair. Each child is centred horizontally in
 * the widest child's width.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.max

private object HudLauncherMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        val free = constraints.copy(minWidth = 0, minHeight = 0)
        val cardManage = measurables[0].measure(free)
        val edit = measurables[1].measure(free)
        val actions = measurables[2].measure(free)
        // A zero-height edit child takes no room, and then no gap is added either.
        val stackHeight = if (edit.height > 0) edit.height + LAUNCHER_GAP.roundToPx() else 0
        // The actions child is centred at cy, and the layout is 2*cy tall. Taking the larger term
        // keeps the tops of both the edit and card children at zero or below it. For example, edit
        // 20 plus gap 8 gives a stack of 28; with actions 40 and card 60, cy is 48, so edit is
        // placed at 0 and card at 4.
        val cy = max(stackHeight + actions.height / 2, cardManage.height / 2 + stackHeight / 2)
        val width = max(cardManage.width, max(actions.width, edit.width))
        return layout(width, cy * 2) {
            cardManage.place((width - cardManage.width) / 2, cy - stackHeight / 2 - cardManage.height / 2)
            edit.place((width - edit.width) / 2, cy - actions.height / 2 - stackHeight)
            actions.place((width - actions.width) / 2, cy - actions.height / 2)
        }
    }
}
