/*
 * Renders editable X and Y position fields for a HUD in a wrapping row, followed by a control the
 * caller supplies. The fields act on the HUD's selection. Each entered value becomes a delta from
 * the movable HUDs' current origin, and that delta is added to every selected HUD that moveState
 * lists as movable. Drags are wrapped in moveState.start, given the movable HUDs, and
 * moveState.end. Both fields are disabled and dimmed while moving is not enabled.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.hud.HudPositionTarget
import org.melmevik.oneconfig.internal.ui.hud.screens.selectionOrigin

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HudPositionFields(
    hud: Hud,
    col1: Dp,
    third: @Composable () -> Unit,
) {
    val contextState = JGetContext.current
    val moveState = contextState.moveState
    val settings = hud.settings
    val screenW = Toolkit.Screen.width
    val screenH = Toolkit.Screen.height
    // When movingEnabled is false, both fields are turned off through enabled and dimmed by
    // lockNotice.
    val locked = !moveState.movingEnabled

    // The HUDs these fields edit: the whole selection when this HUD is part of it, else just this HUD.
    val selection = if (settings in moveState.selected) moveState.selected.toList() else listOf(settings)
    // This is a lambda, so moveState.movable is read again at each call rather than fixed at
    // composition. Selected HUDs that are not movable are never shifted.
    val movable = { selection.filter { it in moveState.movable } }
    // If selectionOrigin gives null, the fields show 0, 0.
    val origin = selectionOrigin(selection) ?: Offset.Zero
    // Only the HUDs that are movable at the moment the drag begins are handed to moveState.start.
    val startMove = { moveState.start(movable()) }
    val endMove = { moveState.end() }
    // Dim the fields while moving is locked.
    val lockNotice = if (locked) Modifier.alpha(0.5f) else Modifier

    // third() sits inside the same FlowRow, so it wraps with the fields when space runs out.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HudPositionTarget(hud, lockNotice) {
            LabeledControl("X") {
                // Values are held between one screen width left of the edge and twice the width,
                // with no wrap-around. On a 1920-wide screen that is -1920..3840.
                NumberField(
                    origin.x,
                    remember(movable, selection) {
                        { v: Float ->
                            val targets = movable()
                            val current = selectionOrigin(targets)?.x
                            // If no HUD is movable, current is null and the entered value is
                            // dropped.
                            if (current != null) {
                                // Example: the movable origin X is 100 and the user enters 130, so
                                // dx is 30. Each movable selected HUD gains 30 on x, which keeps
                                // their relative spacing.
                                val dx = v - current
                                for (target in selection) if (target in targets) target.x += dx
                            }
                        }
                    },
                    range = -screenW..screenW * 2f,
                    wrap = false,
                    suffix = "px",
                    enabled = !locked,
                    dragToChange = true,
                    width = col1,
                    startMove = startMove,
                    endMove = endMove,
                    precision = 2,
                    // Live X of the selection, falling back to where this HUD started.
                    jogDelta = remember(movable, origin) { { selectionOrigin(movable())?.x ?: origin.x } },
                    showReset = false,
                    fontSize = 13.sp,
                )
            }
        }
        HudPositionTarget(hud, lockNotice) {
            LabeledControl("Y") {
                NumberField(
                    origin.y,
                    remember(movable, selection) {
                        { v: Float ->
                            val targets = movable()
                            val current = selectionOrigin(targets)?.y
                            if (current != null) {
                                // Same delta scheme as X, applied to y and bounded by the screen
                                // height.
                                val dy = v - current
                                for (target in selection) if (target in targets) target.y += dy
                            }
                        }
                    },
                    range = -screenH..screenH * 2f,
                    wrap = false,
                    suffix = "px",
                    enabled = !locked,
                    dragToChange = true,
                    width = gridCol2,
                    startMove = startMove,
                    endMove = endMove,
                    precision = 2,
                    // Live Y of the selection, falling back to where this HUD started.
                    jogDelta = remember(movable, origin) { { selectionOrigin(movable())?.y ?: origin.y } },
                    showReset = false,
                    fontSize = 13.sp,
                )
            }
        }
        third()
    }
}
