package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * An editable colour read/write per hud, together with its chroma toggle and chroma speed.
 * The selection counts as mixed when any of the three differ between huds.
 */


internal class SharedColor(
    id: String, label: String, section: SharedSection,
    val read: (Hud) -> Int,
    val write: (Hud, Int) -> Unit,
    val readChroma: (Hud) -> Boolean,
    val writeChroma: (Hud, Boolean) -> Unit,
    val readSpeed: (Hud) -> Float,
    val writeSpeed: (Hud, Float) -> Unit,
    appliesTo: (Hud) -> Boolean = ::drawsAppearance,
    shownWhen: (Hud) -> Boolean = { true },
) : SharedOption(id, label, section, appliesTo, shownWhen) {
    // Compares the colour alone, so huds with equal colours but different chroma or speed still
    // resolve to one value here.
    fun resolve(huds: Collection<Hud>): SharedValue<Int> = resolveShared(huds, read)
    // Also checks chroma and speed, so this can report mixed while resolve gives a single colour.
    fun isMixed(huds: Collection<Hud>): Boolean =
        resolveShared(huds, read) is SharedValue.Mixed || resolveShared(huds, readChroma) is SharedValue.Mixed
            || resolveShared(huds, readSpeed) is SharedValue.Mixed
    // Writes only the colour and leaves each hud's chroma state and speed as they were.
    fun apply(huds: Collection<Hud>, argb: Int) = setShared(huds, argb, write)
    fun applyChroma(huds: Collection<Hud>, enabled: Boolean, speed: Float) {
        // Writes chroma state and speed to every hud in one applied snapshot
        Snapshot.withMutableSnapshot { huds.forEach { hud -> writeChroma(hud, enabled); writeSpeed(hud, speed) } }
    }
}
