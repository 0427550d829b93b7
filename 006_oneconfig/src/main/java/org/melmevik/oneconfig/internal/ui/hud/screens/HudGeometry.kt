package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Offset
import kotlin.math.max
import kotlin.math.min
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * HUDs smaller than this stay fully on screen, because the kept extent is min(size,
 * MIN_VISIBLE_PX).
 */
private const val MIN_VISIBLE_PX = 12f

/** The designer's active selection when it contains [hud], otherwise [hud] alone. */
fun designerSelection(hud: Hud): List<Hud> {
    val selection = HudDesignSession.activeSelection
    // A HUD outside the active selection is acted on by itself, so acting on an unselected HUD
    // never drags the selection along.
    return if (selection.contains(hud)) selection else listOf(hud)
}

/** The top-left corner of [huds]' positions, or `null` for an empty selection. */
fun selectionOrigin(huds: Collection<Hud>): Offset? {
    if (huds.isEmpty()) return null
    // The two minimums can come from different HUDs, so the origin need not be any HUD's own
    // corner.
    return Offset(huds.minOf { it.x }, huds.minOf { it.y })
}

/** The HUDs of [huds] whose unit (relative to [entered]) is not entirely locked. */
fun draggableHuds(huds: Collection<Hud>, entered: HudGroup? = HudDesignSession.enteredGroup): List<Hud> =
    huds.filter { hud -> !unitOf(hud, entered).all { it.locked } }

/**
 * Translates [selection] by ([dx], [dy]) in GUI pixels, keeping every non-anchored HUD at least
 * partly on the GUI screen. Returns `false` when nothing in the selection can be dragged.
 */
fun moveHudsBy(selection: Collection<Hud>, dx: Float, dy: Float): Boolean {
    if (selection.isEmpty()) return false
    val huds = draggableHuds(selection)
    if (huds.isEmpty()) {
        notifyHudLocked()
        return false
    }
    // A zero delta still counts as handled; it is simply not a write.
    if (dx == 0f && dy == 0f) return true
    // Anchored HUDs are left out here, so they never limit how far the rest can move.
    val free = huds.filter { !it.isAnchored }
    val cdx = clampGroupDelta(dx, free, HudManager.guiScreenWidth, pos = { it.x }, size = { it.scaledWidth })
    val cdy = clampGroupDelta(dy, free, HudManager.guiScreenHeight, pos = { it.y }, size = { it.scaledHeight })
    // Nothing left to move after clamping: skip the write but still report the move as handled.
    if (cdx == 0f && cdy == 0f) return true

    // Outside a move session this call is its own drag, so it opens and closes the drag itself;
    // inside one, the session owns the drag start and end.
    val oneOff = moveSession == null
    if (oneOff) {
        HudManager.mergeExclusions = huds
        huds.forEach(Hud::onEditorDragStart)
    }
    try {
        // All targets are computed before any position is written, so every HUD moves by the same
        // clamped delta from where it started.
        val targets = huds.map { Triple(it, it.x + cdx, it.y + cdy) }
        // One mutable snapshot, so all the moves are applied together.
        Snapshot.withMutableSnapshot {
            applyHudTargets(targets)
        }
    } finally {
        if (oneOff) {
            HudManager.mergeExclusions = emptySet()
            huds.forEach(Hud::onEditorDragEnd)
        }
    }
    return true
}

/**
 * Opens a move session over [huds], closing any previous one first: the HUDs are excluded from
 * merging and get their editor drag started until [endHudMove].
 */
fun beginHudMove(huds: Collection<Hud>) {
    // Ending the old session first gives its HUDs their drag end and clears their exclusions
    // before the new ones start.
    endHudMove()
    val session = huds.toList()
    moveSession = session
    HudManager.mergeExclusions = session
    session.forEach(Hud::onEditorDragStart)
}

/** Closes [beginHudMove]'s session; a no-op while none is open. */
fun endHudMove() {
    val session = moveSession ?: return
    // Cleared before the callbacks run, so an end call made during them is a no-op.
    moveSession = null
    HudManager.mergeExclusions = emptySet()
    session.forEach(Hud::onEditorDragEnd)
}

/** The HUDs of the open [beginHudMove] session, or `null` when none is open. */
private var moveSession: List<Hud>? = null

/**
 * [moveHudsBy]'s clamp for code that works from frozen start positions: the delta is bounded
 * against the roots' positions in [starts] rather than their current positions.
 */
fun clampMoveFrom(starts: Map<Hud, Pair<Float, Float>>, dx: Float, dy: Float): Pair<Float, Float> {
    // Only the roots limit the delta.
    val free = HudGroups.roots(starts.keys)
    val cdx = clampGroupDelta(dx, free, HudManager.guiScreenWidth, pos = { starts.getValue(it).first }, size = { it.scaledWidth })
    val cdy = clampGroupDelta(dy, free, HudManager.guiScreenHeight, pos = { starts.getValue(it).second }, size = { it.scaledHeight })
    return cdx to cdy
}

/**
 * Clamps [delta] so that every one of [huds] keeps at least [MIN_VISIBLE_PX] of its own extent on
 * screen along this axis once translated. The allowed range always includes zero, so HUDs already
 * overhanging may still move. Contradictory bounds fall back to the raw delta.
 */
private fun clampGroupDelta(
    delta: Float,
    huds: List<Hud>,
    screen: Float,
    pos: (Hud) -> Float,
    size: (Hud) -> Float,
): Float {
    // With no known screen size there is nothing to clamp against.
    if (screen <= 0f) return delta
    var lo = Float.NEGATIVE_INFINITY // leftmost allowed delta'
    var hi = Float.POSITIVE_INFINITY // rightmost
    for (hud in huds) {
        val p = pos(hud)
        val s = size(hud)
        val keep = min(s, MIN_VISIBLE_PX)
        // For example, s = 100 and p = 50 give keep = 12 and lo = -138, so x can reach -88 with 12
        // px still on screen.
        lo = max(lo, (keep - s).coerceAtMost(0f) - p)
        // With screen = 800 and the same HUD, hi = 738, which lets x reach 788 and leaves 12 px on
        // screen.
        hi = min(hi, (screen - keep).coerceAtLeast(0f) - p)
    }
    // When the HUDs' ranges don't overlap, no delta satisfies them all.
    if (lo > hi) return delta
    return delta.coerceIn(lo.coerceAtMost(0f), hi.coerceAtLeast(0f))
}

/**
 * Moves each HUD of [targets] to its target position. HUDs whose anchor chain contains fewer of the
 * other targets are applied first, and the passes repeat until nothing moves, capped at the target
 * count plus one.
 */
fun applyHudTargets(targets: List<Triple<Hud, Float, Float>>) {
    val huds = targets.map { it.first }
    // A HUD whose anchor chain holds fewer of the other targets is placed first.
    val ordered = targets.sortedBy { (hud, _, _) ->
        huds.count { it !== hud && hud.anchorChainContains(it) }
    }
    // Setting one position can shift another target, so the passes repeat until every HUD sits on
    // its target.
    repeat(ordered.size + 1) {
        var moved = false
        for ((hud, tx, ty) in ordered) {
            if (hud.x == tx && hud.y == ty) continue
            hud.setAbsolutePosition(tx, ty)
            moved = true
        }
        if (!moved) return
    }
}
