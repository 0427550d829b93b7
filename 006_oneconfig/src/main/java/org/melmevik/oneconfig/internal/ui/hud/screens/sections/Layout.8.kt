/*
 * Renders the Layout section of a HUD's settings: X/Y position fields and, when template extras
 * supply limits, padding fields. Layout decides which blocks appear from the search query, the
 * active flag, the padding limits and the positioning mode. HudPositionFields edits the origin of
 * the whole move selection, not just one HUD, so typed or dragged values move every selected HUD
 * by the same delta. A shared dragging flag makes beginHudMove run once per interaction until
 * endInteraction clears it.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.internal.ui.hud.HudPositionTarget
import org.melmevik.oneconfig.internal.ui.hud.screens.beginHudMove
import org.melmevik.oneconfig.internal.ui.hud.screens.moveHudsBy
import org.melmevik.oneconfig.internal.ui.hud.screens.selectionOrigin

@Composable
fun Layout(hud: Hud?, query: String) {
    // A null HUD renders nothing, not even the section label.
    if (hud == null) return
    val width = LocalConfiguration.current.windowWidthDp.dp
    val controlH = OneConfigSizing.ControlH
    // clear of the scrollbar so the right-edge controls stay clickable
    val maxWidth = if (width >= 640.dp) 610.dp else OneConfigSizing.SettingsMaxWidth
    val show = active || configSearchMatchesHudLayout(query)
    val settings = selectedSettings
    val extras = LayoutTemplateRegistry.extrasFor(hud)
    val padLimits = extras?.limitsFor(hud, settings)
    // Without screen-area metrics the position fields stay visible but are disabled.
    val locked = currentScreenAreaMetrics() == null
    // hidden only when every layout block stays hidden
    if (show || padLimits != null || settings.positioning != Positioning.CUSTOM) {
        SectionLabel("Layout", first = true)
        SettingsTwoColumn(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            left = buildList {
                if (show || settings.positioning == Positioning.CUSTOM) {
                    HudPositionFields(hud, settings, locked)
                }
                // Padding fields appear only when the template extras return limits for this HUD
                // and its current settings.
                if (padLimits != null) positionResources.PadFields(hud, settings, padLimits, maxWidth)
            },
        )
    }
}

private fun isHudMoving(moving: MutableState<Boolean>): Boolean {
    return moving.value
}

private fun setHudMoving(moving: MutableState<Boolean>, value: Boolean) {
    moving.value = value
}

/**
 * Writes a padding value between 0 and 100 px. Values outside the range are not clamped, and each
 * change runs inside a mutable snapshot so its state writes apply together.
 */
@Composable
fun PadSpinner(
    label: String,
    value: Float,
    width: Dp,
    onChange: (Float) -> Unit,
) {
    LabeledControl(label) {
        NumberField(
            value,
            onValueChange = { Snapshot.withMutableSnapshot { onChange(it) } },
            range = 0f..100f,
            clamp = false,
            unit = "px",
            width = width,
            decimals = 2,
            textSize = 13.sp,
        )
    }
}

/**
 * The flag check means only the first start call of an interaction runs beginHudMove. The targets
 * come from movable() at that moment, and later start calls are ignored until endMove resets the
 * flag.
 */
private fun hudPositionStartMove(movable: () -> List<Hud>, moving: MutableState<Boolean>) {
    if (!isHudMoving(moving)) {
        setHudMoving(moving, true)
        beginHudMove(movable())
    }
}

@Composable
private fun HudPositionFields(hud: Hud, settings: HudSettings, locked: Boolean) {
    val context = LocalPanel.current ?: return
    val screenWidth = skia(context.screenW)
    val resource = rememberMovableKey(hud, settings)
    val column = 0.84f
    val dragging = remember { mutableStateOf(false) }
    // The remembered lambda recomputes the targets on every call, so callbacks see the selection
    // at event time. The selection on the next line is fixed at composition time.
    val movable = remember(context, hud) { { hudMoveTargets(context, hud) } }
    val selection = hudMoveTargets(context, hud)
    // Recomputed on every composition from the current selection; falls back to Offset.Zero when the
    // selection has no origin.
    val o = selectionOrigin(selection) ?: Offset.Zero
    // With a screen width of 500, the column width is 420.dp.
    val col1Width = (screenWidth * column).dp
    val lockNotice = Modifier
    val startMove = { hudPositionStartMove(movable, dragging) }
    val endMove = { setHudMoving(dragging, false) }
    // The anchor selector gets the selection origin in dp, and any anchor choice is handed to
    // reanchor for this HUD and panel.
    AnchorSelector(hud, context, resource, settings.positioning, skia(o.x).toDp(), skia(o.y).toDp(), movable, dragging) { key, choice -> positionResources.reanchor(hud, context, key, choice) }
    HudPositionTarget(hud, lockNotice) {
        LabeledControl("X") {
            NumberField(
                value = o.x,
                onValueChange = { update ->
                    val crossPoint = selectionOrigin(movable())
                    if (crossPoint != null) {
                        // The origin is read fresh from movable(), so each update moves by the
                        // remaining difference and does not pile up on the stale o. For example,
                        // typing 150 when the origin x is 120 calls moveHudsBy(selection, 30, 0).
                        moveHudsBy(selection, update - crossPoint.x, 0f)
                    }
                },
                range = -screenWidth..(screenWidth * 2f),
                clamp = false,
                unit = "px",
                enabled = !locked,
                dragToAdjust = true,
                width = col1Width,
                startInteraction = startMove,
                endInteraction = endMove,
                decimals = 2,
                referenceValue = { selectionOrigin(movable())?.let { it.x } ?: o.x },
                commitOnType = false,
                textSize = 13.sp,
            )
        }
    }
    HudPositionTarget(hud, lockNotice) {
        LabeledControl("Y") {
            // This mirrors the X field, except that AIO positioning narrows the Y range to
            // 0..63366.
            NumberField(
                value = o.y,
                onValueChange = { update ->
                    val crossPoint = selectionOrigin(movable())
                    if (crossPoint != null) {
                        // Only the vertical delta is applied, so the horizontal position is left
                        // unchanged.
                        moveHudsBy(selection, 0f, update - crossPoint.y)
                    }
                },
                range = if (settings.positioning == Positioning.AIO) 0f..63366f else -screenWidth..(screenWidth * 2f),
                clamp = false,
                unit = "px",
                enabled = !locked,
                dragToAdjust = true,
                width = col1Width,
                startInteraction = startMove,
                endInteraction = endMove,
                decimals = 2,
                referenceValue = { selectionOrigin(movable())?.let { it.y } ?: o.y },
                commitOnType = false,
                textSize = 13.sp,
            )
        }
    }
    AnchorPoint(context, 8)
}
