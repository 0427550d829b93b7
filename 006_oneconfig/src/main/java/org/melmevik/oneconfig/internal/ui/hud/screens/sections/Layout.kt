package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.screens.HudEditorViewport
import org.melmevik.oneconfig.internal.ui.hud.screens.designerSelection
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds
import org.melmevik.oneconfig.internal.ui.hud.screens.endHudMove
import org.melmevik.oneconfig.internal.ui.hud.screens.selectionOrigin

private val POSITION_SCALE_OPTIONS = listOf("locked", "useGuiScale", "customScale")
private val SIZE_OPTIONS = listOf("staticWidth", "staticW", "staticH", "alignment", "growthAnchor")
private val PADDING_OPTIONS = listOf("padLeft", "padRight", "padTop", "padBottom")

@Composable
fun Layout(hud: Hud?, query: String) {
    if (hud == null) return
    // Keyed on hud, so the repair runs again whenever a different hud is shown.
    LaunchedEffect(hud) { repairHudStaticSize(hud) }
    HudSettingsContent(hud) { layoutSettingsContent(hud, query) }
}

@Composable
fun PadSpinner(label: String, value: Float, width: Dp, onChange: (Float) -> Unit) {
    LabeledControl(label) { padSpinnerContent(value, onChange, width) }
}

@Composable
fun HudPositionFields(
    hud: Hud,
    col1: Dp,
    third: @Composable () -> Unit
) {
    HudEditorViewport.observe()
    val selection = designerSelection(hud)
    // Falls back to the whole selection when none of it can be dragged
    val movable = remember(selection) { { draggableHuds(selection).ifEmpty { selection } } }
    // With no selection origin, the fields show this hud's own position.
    val origin = selectionOrigin(movable()) ?: Offset(hud.x, hud.y)
    // Checks the raw selection rather than movable, because movable falls back to the whole
    // selection and is never empty just because nothing can be dragged.
    val locked = draggableHuds(selection).isEmpty()
    val screenW = HudManager.guiScreenWidth
    val screenH = HudManager.guiScreenHeight
    val moving = remember { mutableStateOf(false) }
    // Keyed on movable, which is keyed on selection, so a new selection gives a new start
    // callback.
    val startMove = remember(movable) { { startHudMove(movable, moving) } }
    // Only ends a move that this field started, so a repeated end callback never calls endHudMove
    // twice.
    val endMove = remember { {
        if (moving.value) {
            moving.value = false
            endHudMove()
        }
    } }
    val lockNotice = if (locked) Modifier.pointerInput(Unit, HudPositionFieldsLockNotice) else Modifier

    GridRow(
        col1,
        { hudPositionFieldsFirstRow(hud, lockNotice, origin, screenW, locked, movable, selection, col1, startMove, endMove) },
        { hudPositionFieldsSecondRow(hud, lockNotice, origin, screenH, locked, movable, selection, startMove, endMove) },
        third
    )
}
