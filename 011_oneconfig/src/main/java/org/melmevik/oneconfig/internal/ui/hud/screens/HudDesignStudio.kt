/*
 * Runs the HUD editor screen: a full-window canvas draws each active HUD's box in window pixels,
 * scaled from GUI pixels by the ratio of the window width to the GUI width, with the bar, island,
 * launcher, library, settings panel and tour drawn over it. A press on the canvas picks the
 * topmost HUD, updates the selection in HudDesignSession, and once the pointer passes the drag
 * slop it starts a move through HudDragSnapper and applies snapped positions until release. Keys
 * reach studioKey through the preview key handler and through EscapeCloses. The helpers for
 * selection, grouping and duplication write to HudDesignSession, which the session disposer clears
 * when the screen leaves.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.design.ui.components.EscapeCloses
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.themedSurface
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudSnapEdge
import org.melmevik.oneconfig.api.ui.v1.keybind.TextInputFocus
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.hud.toggleHudVisibility

/** Drag distance, in window pixels, before a press on a HUD becomes a move. */
private const val DRAG_SLOP_PX = 3f

/** Distance, in GUI pixels, within which a dragged edge snaps to a line. */
private const val SNAP_THRESHOLD = 4f

/** Offset, in GUI pixels, of a duplicate from the HUD it was made from. */
private const val DUPLICATE_OFFSET = 8f

/**
 * The canvas and box colours for one composition, built fresh from the theme's accent and text
 * colour each time HudDesignStudio recomposes.
 */
private class StudioCanvasColors(
    val idleBox: Color,
    val hoveredBox: Color,
    val enteredGroupBox: Color,
    val hiddenBox: Color,
    val temporaryBox: Color,
    val locked: Color,
    val onLocked: Color,
    val hiddenLegacyScrim: Color,
    val anchorLine: Color,
    val anchorPickScrim: Color,
    val handleFill: Color,
    val selection: Color,
    val onSelection: Color,
)

// Which kind of input started the current move.
private enum class MoveSource { Stick, Nudge, Resize }

/**
 * Clears the editor session when the design screen leaves the composition: the active selection,
 * active and entered group and the command history. If a move is still in progress, the merge
 * exclusions are cleared and every dragged HUD gets its drag end.
 */
private class EditorSessionDisposer(
    private val moveSource: MutableState<Hud?>,
    private val moveDragged: MutableState<Set<Hud>>,
) : DisposableEffectResult {
    override fun dispose() {
        HudDesignSession.activeSelection = emptyList()
        HudDesignSession.activeGroup = null
        HudDesignSession.enteredGroup = null
        HudDesignSession.clearCommands()

        // Only a move still under way when the screen goes has exclusions and drag ends to undo;
        // after a finished move moveSource is already null.
        if (moveSource.value != null) {
            HudManager.mergeExclusions = emptySet()

            // End the drag on every HUD that is still being moved.
            moveDragged.value.forEach { it.onEditorDragEnd() }
        }
    }
}

/** Removes the launcher's chrome rect when it leaves composition. */
private class LauncherChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs only when the DisposableEffect that made it leaves composition, so a press cannot
        // land on a stale launcher rect.
        chromeRects.remove("launcher")
    }
}

/** Removes the settings panel's chrome rect when it leaves composition. */
private class SettingsPanelChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Created inside the panel-open branch, so closing the panel or clearing the selection
        // removes this rect and frees that area of the canvas for presses again.
        chromeRects.remove("settings-panel")
    }
}

/** A HUD's box on screen, in GUI pixels. */
internal fun hudRect(hud: Hud): Rect = Rect(hud.x, hud.y, hud.x + hud.scaledWidth, hud.y + hud.scaledHeight)

/** The label the studio shows for [hud]. */
internal fun hudLabel(hud: Hud): String = hud.title

/**
 * The HUD editor ("HUD design studio"): the game view with every HUD where it stands, a box around each, the game's
 * own HUD elements as faint outlines; HUDs are selected with a click, moved by dragging (snapping to the screen, the
 * other HUDs and the game's elements, or to the grid) or with the arrow keys, and styled in the settings panel.
 * [onExit] leaves the editor.
 */
@Composable
fun HudDesignStudio(onExit: () -> Unit) {
    val colors = StudioCanvasColors(
        idleBox = Color.White.copy(alpha = 0.35f),
        hoveredBox = Color.White.copy(alpha = 0.8f),
        enteredGroupBox = accent.copy(alpha = 0.5f),
        hiddenBox = Color.White.copy(alpha = 0.15f),
        temporaryBox = accent.copy(alpha = 0.35f),
        locked = Color(0xFFE5A13A),
        onLocked = Color.Black,
        hiddenLegacyScrim = Color.Black.copy(alpha = 0.3f),
        anchorLine = accent.copy(alpha = 0.6f),
        anchorPickScrim = Color.Black.copy(alpha = 0.2f),
        handleFill = Color.White,
        selection = accent,
        onSelection = PolyTheme.current.textColor,
    )
    val snapper = remember { HudDragSnapper() }
    val history = remember { HudHistory() }
    val focus = remember { FocusRequester() }
    // Vanilla outlines start out shown, and they also act as snap targets during a drag.
    val ghostsShown = remember { mutableStateOf(true) }
    val panelOpen = remember { mutableStateOf(false) }
    val hovered = remember { mutableStateOf<Hud?>(null) }
    // The HUD that was pressed to start the current drag, or null when no drag is under way; the
    // history poll, the island and the session disposer read it.
    val moveSource = remember { mutableStateOf<Hud?>(null) }
    // Every HUD moving in the current drag, kept so the disposer can end their drags.
    val moveDragged = remember { mutableStateOf<Set<Hud>>(emptySet()) }
    // Where the editor's own controls stand (window pixels), so that a press there is not a press on the game view.
    val chromeRects = remember { mutableStateMapOf<String, Rect>() }
    val tourStep = remember { mutableStateOf<HudTourStep?>(null) }

    // A HUD asked for from outside (a mod card, a library entry) is selected when the editor opens.
    LaunchedEffect(Unit) {
        // The pending selection is read once and cleared, so the next time the editor opens it
        // does not select the same HUD again.
        HudManager.pendingSelection?.let { HudDesignSession.activeSelection = listOf(it) }
        HudManager.pendingSelection = null
        focus.requestFocus()
    }
    // A pick in the island's search or the library selects after their field has gone: the studio takes the keys back.
    LaunchedEffect(HudDesignSession.activeSelection) { focus.requestFocus() }
    // An Escape the studio's keys don't hear (a field has the focus, or Return in one let it go) reaches the screen's
    // back stack: it steps back the same way.
    EscapeCloses { studioKey(Key.Escape, false, false, ghostsShown, panelOpen, history, onExit) }
    // The history records each change once the layout comes to rest.
    LaunchedEffect(history) {
        // Polls every 250 ms and tells the history whether a drag is under way, so a drag in
        // progress is not yet recorded as a change.
        while (true) {
            history.poll(moveSource.value != null)
            delay(250)
        }
    }
    DisposableEffect(Unit) { EditorSessionDisposer(moveSource, moveDragged) }

    // Key events are checked in the preview pass, before focused children see them; only KeyDown
    // counts, and keys are left alone while a text field has input focus.
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .focusRequester(focus)
            .focusable()
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown || TextInputFocus.isActive) return@onPreviewKeyEvent false
                // Ctrl and Meta both count as the action modifier; the studioKey result decides
                // whether the event is consumed.
                studioKey(e.key, e.isShiftPressed, e.isCtrlPressed || e.isMetaPressed, ghostsShown, panelOpen, history, onExit)
            },
    ) {
        HudEditorViewport.update(constraints.maxWidth, constraints.maxHeight)
        HudEditorViewport.observe()
        val guiWidth = HudManager.guiScreenWidth
        // Example: a 1920-pixel-wide window over a 480-wide GUI gives 4, so GUI x 100 is drawn at
        // window x 400. With no GUI width yet, 1 keeps the division and scaling defined.
        val mcToScreen = if (guiWidth > 0f) constraints.maxWidth / guiWidth else 1f
        val huds = HudManager.activeInstances
        val selection = HudDesignSession.activeSelection

        Canvas(
            Modifier.fillMaxSize().pointerInput(mcToScreen) {
                awaitEachGesture {
                    // Consumed presses still count, so a press reaches the canvas even when
                    // something else has already handled it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // A press on the editor's own controls is left to them, and the gesture ends
                    // without selecting or dragging anything.
                    if (chromeRects.values.any { it.contains(down.position) }) return@awaitEachGesture
                    focus.requestFocus()
                    // Converts to GUI pixels: at scale 4, a press at window (400, 200) tests
                    // against GUI (100, 50).
                    val at = down.position / mcToScreen
                    // The last matching HUD wins because HUDs are drawn in list order, so it is
                    // the box on top where boxes overlap.
                    val hit = HudManager.activeInstances.lastOrNull { hudRect(it).contains(at) }
                    val event = currentEvent
                    val shift = event.keyboardModifiers.isShiftPressed
                    val toggle = event.keyboardModifiers.isCtrlPressed
                    // A press on empty space clears the selection and ends the gesture; there is
                    // no box selection.
                    if (hit == null) {
                        HudDesignSession.activeSelection = emptyList()
                        HudDesignSession.activeGroup = null
                        return@awaitEachGesture
                    }
                    select(hit, shift, toggle)
                    // The drag set comes from the selection after this press has updated it. When
                    // draggableHuds returns nothing, only the lock notice is shown.
                    val dragged = draggableHuds(HudDesignSession.activeSelection)
                    if (dragged.isEmpty()) {
                        notifyHudLocked()
                        return@awaitEachGesture
                    }
                    var moving = false
                    // Start positions are captured once, and every frame applies the total offset
                    // to them, so rounding and snapping never add up across frames.
                    val starts = dragged.associateWith { it.x to it.y }
                    while (true) {
                        val e = awaitPointerEvent(PointerEventPass.Main)
                        // The gesture ends when the pressing pointer leaves the event or is
                        // released.
                        val change = e.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        val raw = change.position - down.position
                        // Example: a raw move of (2, 2) window pixels is about 2.83 from the press
                        // point, under the 3-pixel slop, so it still counts as a click.
                        if (!moving && raw.getDistance() < DRAG_SLOP_PX) continue
                        if (!moving) {
                            moving = true
                            // The drag state is set before beginHudMove so the poll and the
                            // disposer treat the move as under way from its first frame.
                            moveSource.value = hit
                            moveDragged.value = dragged.toSet()
                            beginHudMove(dragged)
                            // Snap targets are the visible HUDs that are not being dragged, plus
                            // the vanilla outlines only while they are shown, each as a one-rect
                            // shape.
                            val others = HudManager.activeInstances.filter { it !in dragged && !it.effectivelyHidden }
                            val shapes = others.map { listOf(hudRect(it)) } +
                                (if (ghostsShown.value) vanillaGhosts().map { listOf(it) } else emptyList())
                            // Records each dragged HUD's growth-anchor edges as they stood at the
                            // start of the drag.
                            snapper.startEdges = dragged.associateWith { it.growthAnchor.edgeX to it.growthAnchor.edgeY }
                            snapper.begin(
                                dragged.map(::hudRect), hudRect(hit), shapes,
                                HudManager.guiScreenWidth, HudManager.guiScreenHeight,
                            )
                        }
                        change.consume()
                        // The offset is converted to GUI pixels before clamping: at scale 4, a raw
                        // (40, 0) becomes (10, 0).
                        val (cdx, cdy) = clampMoveFrom(starts, raw.x / mcToScreen, raw.y / mcToScreen)
                        // Holding Alt turns snapping to lines off; the grid flag is passed through
                        // separately.
                        val offset = snapper.move(cdx, cdy, SNAP_THRESHOLD, !e.keyboardModifiers.isAltPressed, HudEditorViewport.gridEnabled)
                        // All dragged HUDs change in one snapshot, so observers never see part of
                        // the group moved.
                        Snapshot.withMutableSnapshot {
                            applyHudTargets(starts.map { (h, s) -> Triple(h, s.first + offset.x, s.second + offset.y) })
                        }
                    }
                    // Only a real drag ends the move and adds a history checkpoint; a plain click
                    // leaves history untouched.
                    if (moving) {
                        endHudMove()
                        snapper.end()
                        moveSource.value = null
                        moveDragged.value = emptySet()
                        history.checkpoint()
                    }
                }
            },
        ) {
            // The grid and the vanilla outlines are drawn first, so the HUD boxes sit on top of
            // them.
            if (HudEditorViewport.gridEnabled) drawHudGrid(HUD_GRID_SIZE, mcToScreen)
            if (ghostsShown.value) drawVanillaGhosts(vanillaGhosts(), mcToScreen, Color.White, 3.dp)
            val entered = HudDesignSession.enteredGroup
            if (entered != null) {
                val members = entered.huds.map(::hudRect)
                // The entered group's outline is the union of its members' boxes, grown by 2 GUI
                // pixels. A group with no members draws nothing, because reduceOrNull returns
                // null.
                members.reduceOrNull { a, b -> Rect(minOf(a.left, b.left), minOf(a.top, b.top), maxOf(a.right, b.right), maxOf(a.bottom, b.bottom)) }
                    ?.let { drawBox(it.inflate(2f), mcToScreen, colors.enteredGroupBox, 1f) }
            }
            for (hud in huds) {
                val r = hudRect(hud)
                // HUDs with no size on either axis get no box.
                if (r.width <= 0f || r.height <= 0f) continue
                // Precedence: selected, then locked, then hidden, then hovered. A selected locked
                // HUD shows the selection colour.
                val color = when {
                    hud in selection -> colors.selection
                    hud.locked -> colors.locked
                    hud.effectivelyHidden -> colors.hiddenBox
                    hovered.value === hud -> colors.hoveredBox
                    else -> colors.idleBox
                }
                if (hud.effectivelyHidden) {
                    // Hidden HUDs also get a dark fill under their outline.
                    drawRect(colors.hiddenLegacyScrim, Offset(r.left * mcToScreen, r.top * mcToScreen), Size(r.width * mcToScreen, r.height * mcToScreen))
                }
                drawBox(r, mcToScreen, color, if (hud in selection) 2f else 1f)
            }
            // Drag feedback is drawn last so the snap guides show above every box.
            drawHudDragFeedback(snapper.result, mcToScreen, 3.dp)
        }

        // The bar sits 48 dp above the launcher's gap, so it clears the launcher at the bottom.
        StudioBar(
            Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = LAUNCHER_GAP + 48.dp),
            panelOpen, ghostsShown, history, onExit,
            onTour = { tourStep.value = HudTourStep.entries.first() },
        )
        HudIsland(
            moveSource.value,
            onSettings = { panelOpen.value = !panelOpen.value },
            onAdd = { openHudLibrary() },
            modifier = Modifier.align(Alignment.TopCenter).padding(top = ISLAND_TOP)
                .onGloballyPositioned { chromeRects["island"] = it.boundsInRoot() },
        )
        HudEditorLauncher(
            Modifier.align(Alignment.BottomCenter).padding(bottom = LAUNCHER_GAP)
                .onGloballyPositioned { chromeRects[CHROME_LAUNCHER] = it.boundsInRoot() },
        )
        DisposableEffect(Unit) { LauncherChromeDisposer(chromeRects) }
        HudLibraryHost(chromeRects)

        val panelHuds = selection
        // The panel shows only while it is open and something is selected; its chrome disposer
        // lives inside this branch.
        if (panelOpen.value && panelHuds.isNotEmpty()) {
            DisposableEffect(Unit) { SettingsPanelChromeDisposer(chromeRects) }
            Column(
                Modifier.align(Alignment.CenterEnd).padding(12.dp).width(460.dp).fillMaxHeight()
                    .onGloballyPositioned { chromeRects["settings-panel"] = it.boundsInRoot() }
                    .themedSurface(shape = PolyTheme.shapes.large)
                    .verticalScroll(rememberScrollState())
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                HudSettingsPanel(panelHuds, HudDesignSession.activeGroup)
            }
        }
        HudTour(tourStep, chromeRects, mcToScreen, panelOpen)
    }
}

/** Draws [r] (GUI pixels) as an outline. */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawBox(r: Rect, mcToScreen: Float, color: Color, width: Float) {
    drawRoundRect(
        color,
        Offset(r.left * mcToScreen, r.top * mcToScreen),
        Size(r.width * mcToScreen, r.height * mcToScreen),
        CornerRadius(2f),
        style = Stroke(width),
    )
}

/** Selects [hud]'s unit: alone, added to the selection ([add]), or toggled in it ([toggle]). */
private fun select(hud: Hud, add: Boolean, toggle: Boolean) {
    val unit = unitOf(hud, HudDesignSession.enteredGroup)
    val current = HudDesignSession.activeSelection
    val next = when {
        // Toggle removes the whole unit when the pressed HUD is already selected; otherwise it
        // adds the unit members that are missing. Example: current [A], unit [B, C], with B
        // pressed, gives [A, B, C].
        toggle -> if (current.contains(hud)) current - unit.toSet() else current + unit.filter { it !in current }
        add -> current + unit.filter { it !in current }
        // A plain press on an already selected HUD keeps the selection, so a multi-selection can
        // be dragged together.
        current.contains(hud) -> current
        else -> unit
    }
    HudDesignSession.activeSelection = next
    HudDesignSession.activeGroup = groupOf(next)
}

/** The group [huds] are exactly the members of, if any. */
internal fun groupOf(huds: List<Hud>): HudGroup? {
    // An ungrouped HUD (empty path) means no group.
    val path = huds.firstOrNull()?.groupPath?.takeIf { it.isNotEmpty() } ?: return null
    val entered = HudDesignSession.enteredGroup?.path
    // Takes the group one level below the entered one. Example: path "group1/group2"; with nothing
    // entered the top is "group1", and with "group1" entered it is "group1/group2".
    val top = if (entered == null) path.substringBefore('/') else "$entered/" + path.removePrefix("$entered/").substringBefore('/')
    val group = HudGroup(top)
    // Only an exact match counts: the group's HUDs as a set must equal the given HUDs, so order
    // and duplicates do not matter.
    return group.takeIf { g -> g.huds.toSet() == huds.toSet() }
}

/** The studio's keys; true when one was used. */
private fun studioKey(
    key: Key,
    shift: Boolean,
    action: Boolean,
    ghosts: MutableState<Boolean>,
    panel: MutableState<Boolean>,
    history: HudHistory,
    onExit: () -> Unit,
): Boolean {
    val selection = HudDesignSession.activeSelection
    // Arrow keys nudge by 1 GUI pixel, or by 10 with Shift.
    val step = if (shift) 10f else 1f
    when {
        key == Key.DirectionLeft -> moveHudsBy(selection, -step, 0f)
        key == Key.DirectionRight -> moveHudsBy(selection, step, 0f)
        key == Key.DirectionUp -> moveHudsBy(selection, 0f, -step)
        key == Key.DirectionDown -> moveHudsBy(selection, 0f, step)
        // Shift+Z is checked before plain Z, so Ctrl+Shift+Z redoes instead of undoing.
        action && key == Key.Z && shift -> history.redo()
        action && key == Key.Z -> history.undo()
        action && key == Key.Y -> history.redo()
        action && key == Key.A -> HudDesignSession.activeSelection = HudManager.activeInstances.toList()
        action && key == Key.D -> duplicateSelection()
        // The action form is checked before plain G, so Ctrl+G groups or ungroups without also
        // toggling the grid.
        action && key == Key.G -> if (HudDesignSession.activeGroup != null) ungroupSelection() else groupSelection()
        key == Key.G -> HudEditorViewport.gridEnabled = !HudEditorViewport.gridEnabled
        key == Key.V -> ghosts.value = !ghosts.value
        // Escape steps back one level at a time: close the panel, then leave the entered group for
        // its parent, then clear the selection, and only then exit.
        key == Key.Escape -> when {
            panel.value -> panel.value = false
            HudDesignSession.enteredGroup != null -> HudDesignSession.enteredGroup = HudDesignSession.enteredGroup?.parent
            selection.isNotEmpty() -> HudDesignSession.activeSelection = emptyList()
            else -> onExit()
        }
        else -> return false
    }
    return true
}

/** Adds a copy of each selected HUD next to it, and selects the copies. */
internal fun duplicateSelection(): List<Hud> {
    // HUDs that HudManager.duplicate gives no copy for are skipped. Example: a HUD at (100, 50)
    // gets its copy at (108, 58).
    val copies = HudDesignSession.activeSelection.mapNotNull { hud ->
        HudManager.duplicate(hud)?.also { it.setAbsolutePosition(hud.x + DUPLICATE_OFFSET, hud.y + DUPLICATE_OFFSET) }
    }
    // The selection changes only when at least one copy was made.
    if (copies.isNotEmpty()) {
        HudDesignSession.activeSelection = copies
        HudDesignSession.activeGroup = null
    }
    return copies
}

/** Puts the selected HUDs (two or more) into a new group of their own, and selects the group. */
internal fun groupSelection(): HudGroup? {
    val huds = HudDesignSession.activeSelection
    if (huds.size < 2) return null
    val parent = HudDesignSession.enteredGroup?.path
    var n = 1
    // Picks the lowest number no path segment uses yet. Example: with paths "group1" and
    // "group1/group2", n ends at 3.
    while (HudManager.activeInstances.any { it.groupPath.split('/').contains("group$n") }) n++
    val path = if (parent == null) "group$n" else "$parent/group$n"
    // Every member gets the new path in one snapshot, and the new group nests under the entered
    // group when there is one.
    Snapshot.withMutableSnapshot { for (hud in huds) hud.groupPath = path }
    val group = HudGroup(path)
    // Names the group from its number, for example "Group 3" in the fallback text.
    HudGroups.setName(group.id, translated("oneconfig.hud.group.name", "Group %d", n))
    HudDesignSession.activeGroup = group
    return group
}

/** Takes the HUDs of the selected group out of it. */
internal fun ungroupSelection() {
    val group = HudDesignSession.activeGroup ?: return
    Snapshot.withMutableSnapshot {
        // Members move up to the parent group's path, or to the top level (empty path) when the
        // group has no parent.
        for (hud in group.huds) hud.groupPath = group.parent?.path ?: ""
    }
    HudDesignSession.activeGroup = null
}

/** The bar at the top of the studio: the selection and what can be done with it, or the studio's own actions. */
@Composable
private fun StudioBar(
    modifier: Modifier,
    panelOpen: MutableState<Boolean>,
    ghosts: MutableState<Boolean>,
    history: HudHistory,
    onExit: () -> Unit,
    onTour: () -> Unit,
) {
    val selection = HudDesignSession.activeSelection
    val group = HudDesignSession.activeGroup
    Row(
        modifier.themedSurface(shape = PolyTheme.shapes.large).padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title prefers the active group's name, or its id when it has no name, then a single
        // HUD's label, then a count of HUDs.
        val title = when {
            group != null -> group.name ?: group.id
            selection.size == 1 -> hudLabel(selection[0])
            selection.isNotEmpty() -> translated("oneconfig.hud.island.group_title", "%d HUDs", selection.size)
            else -> translated("oneconfig.hud.editor.title", "HUD editor")
        }
        Text(title, Modifier.padding(horizontal = 6.dp))
        val small = ControlSize.Compact
        if (selection.isNotEmpty()) {
            TextButton(translated("oneconfig.hud.menu.settings", "Settings"), { panelOpen.value = !panelOpen.value }, size = small, active = panelOpen.value)
            // Show appears only when every selected HUD is hidden; a mixed selection offers Hide.
            // Lock and Unlock follow the same rule.
            val hidden = selection.all { it.effectivelyHidden }
            TextButton(if (hidden) translated("oneconfig.hud.menu.show", "Show") else translated("oneconfig.hud.menu.hide", "Hide"), { toggleHudVisibility(selection) }, size = small)
            val locked = selection.all { it.locked }
            TextButton(if (locked) translated("oneconfig.hud.menu.unlock", "Unlock") else translated("oneconfig.hud.menu.lock", "Lock"), { HudGroups.setLocked(selection, !locked) }, size = small)
            TextButton(translated("oneconfig.hud.menu.duplicate", "Duplicate"), { duplicateSelection() }, size = small)
            // Ungroup replaces Group while a whole group is selected; Group needs two or more
            // HUDs, the same limit groupSelection keeps.
            if (group != null) {
                TextButton(translated("oneconfig.hud.menu.ungroup", "Ungroup"), { ungroupSelection() }, size = small)
            } else if (selection.size > 1) {
                TextButton(translated("oneconfig.hud.menu.group", "Group"), { groupSelection() }, size = small)
            }
        } else {
            // With nothing selected, the bar offers the studio's own toggles instead of actions on
            // HUDs.
            TextButton(translated("oneconfig.hud.island.add", "Add HUD"), { openHudLibrary() }, size = small, active = HudLibraryState.libraryVisible.value)
            TextButton(translated("oneconfig.hud.menu.grid", "Grid"), { HudEditorViewport.gridEnabled = !HudEditorViewport.gridEnabled }, size = small, active = HudEditorViewport.gridEnabled)
            TextButton(translated("oneconfig.hud.menu.vanilla", "Vanilla outlines"), { ghosts.value = !ghosts.value }, size = small, active = ghosts.value)
            TextButton(translated("oneconfig.hud.menu.tour", "Tour"), onTour, size = small)
        }
        // Undo and Done are always present; Undo is disabled while the history has nothing to
        // undo.
        TextButton(translated("oneconfig.hud.menu.undo", "Undo"), { history.undo() }, size = small, enabled = history.canUndo)
        TextButton(translated("oneconfig.hud.menu.done", "Done"), onExit, size = small, style = ControlStyle.Primary)
    }
}
