package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * The HUDs that move and select together with [hud]: the members of the group one level below
 * [entered] (the top-level group when none is entered) that holds [hud], or [hud] alone.
 */
fun unitOf(hud: Hud, entered: HudGroup?): List<Hud> {
    val path = hud.groupPath
    if (path.isEmpty()) return listOf(hud)
    val base = entered?.path
    val rest = when {
        base == null -> path
        HudGroups.isWithin(path, base) -> path.removePrefix(base).removePrefix("/")
        else -> return listOf(hud)
    }
    if (rest.isEmpty()) return listOf(hud)
    val segment = rest.substringBefore('/')
    return HudGroup(if (base == null) segment else "$base/$segment").huds
}

/** Tells the player that the HUD they tried to move is locked. */
fun notifyHudLocked() {
    Notifications.info(
        translated("oneconfig.hud.locked.title", "HUD locked"),
        translated("oneconfig.hud.locked.text", "Unlock it in its settings to move it."),
    )
}

/** The settings panel's note on a HUD's [placement] from outside the editor. */
fun placementLabel(placement: Hud.ExternalPlacement): String =
    if (placement.moved) translated("oneconfig.hud.panel.placement.moved", "Placed by its mod")
    else translated("oneconfig.hud.panel.placement.scaled", "Scaled by its mod")

/** Whether [hud] has been placed on screen (it has been drawn at least once). */
fun isPlaced(hud: Hud): Boolean = hud.renderedW > 0f && hud.renderedH > 0f

/** Where one HUD stands in a [Layout]. */
class HudPlacement(
    val hud: Hud,
    val x: Float,
    val y: Float,
    val scale: Float,
    val groupPath: String,
    val locked: Boolean,
    val hidden: Boolean,
)

/** A snapshot of the editor's whole layout, for [HudHistory]: whose layout it is, and every HUD's place. */
class Layout(val owner: HudGroup?, val huds: List<HudPlacement>)

/** The layout on screen now. */
fun capture(): Layout = Layout(
    HudDesignSession.enteredGroup,
    HudManager.activeInstances.map { HudPlacement(it, it.x, it.y, it.customScale, it.groupPath, it.locked, it.hidden) },
)

/** Whether [a] and [b] place the same HUDs the same way. */
fun sameLayout(a: Layout, b: Layout): Boolean {
    if (a.huds.size != b.huds.size) return false
    for (i in a.huds.indices) {
        val p = a.huds[i]
        val q = b.huds[i]
        if (p.hud !== q.hud || p.x != q.x || p.y != q.y || p.scale != q.scale || p.groupPath != q.groupPath ||
            p.locked != q.locked || p.hidden != q.hidden
        ) return false
    }
    return true
}

/** Puts every HUD of [layout] back where it stood; returns the HUDs it touched. */
fun restore(layout: Layout): List<Hud> {
    val touched = ArrayList<Hud>()
    Snapshot.withMutableSnapshot {
        for (p in layout.huds) {
            val hud = p.hud
            if (hud.x != p.x || hud.y != p.y || hud.customScale != p.scale || hud.groupPath != p.groupPath ||
                hud.locked != p.locked || hud.hidden != p.hidden
            ) touched += hud
            hud.setAbsolutePosition(p.x, p.y)
            hud.customScale = p.scale
            hud.groupPath = p.groupPath
            hud.locked = p.locked
            hud.hidden = p.hidden
        }
    }
    return touched
}
