package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.internal.ui.hud.screens.sameValue

/** The value every HUD in [huds] shares, or [SharedValue.Mixed]. */
internal fun <T : Any> resolveShared(huds: Collection<Hud>, read: (Hud) -> T): SharedValue<T> {
    val values = huds.map(read)
    // An empty selection has no shared value, so it reports Mixed instead of Single.
    val lead = values.firstOrNull() ?: return SharedValue.Mixed
    return if (values.all { sameValue(lead, it) }) SharedValue.Single(lead) else SharedValue.Mixed
}

/** Writes [value] to every selected HUD in one mutable snapshot. */
internal fun <T : Any?> setShared(huds: Collection<Hud>, value: T, write: (Hud, T) -> Unit) {
    // The writes become visible together when the block ends, so no reader sees some HUDs changed
    // and others not.
    Snapshot.withMutableSnapshot {
        huds.forEach { write(it, value) }
    }
}

/** Whether [hud] renders its own appearance, i.e. is not a legacy HUD. */
internal fun drawsAppearance(hud: Hud): Boolean = hud !is LegacyHudMarker

/** Whether the group background of [hud] is one of the segments of its group path. */
internal fun onGroupBackground(hud: Hud): Boolean {
    val panel = hud.groupBackground
    // Segments are compared whole. For groupPath "a/b", background "b" matches but "a/b" does not.
    // The empty check matters because splitting "" yields one "" segment.
    return panel.isNotEmpty() && panel in hud.groupPath.split('/')
}

/** Whether [hud] can take a background that merges across a group. */
internal fun mergesBackground(hud: Hud): Boolean = hud !is LegacyHudMarker && hud.canMergeBackground()

/** Whether [hud] has built-in border options backed by a "borderEnabled" property. */
internal fun hasBorderOptions(hud: Hud): Boolean =
    hud !is LegacyHudMarker && hud.hasBuiltInBorderOptions && hud.tree?.getProp("borderEnabled") != null

/** A choice over all values of [E] whose value lives directly on the [Hud]. */
private inline fun <reified E : Enum<E>> enumChoice(
    id: String,
    label: String,
    section: SharedSection,
    noinline icon: ((E) -> String)? = null,
    noinline read: (Hud) -> E,
    noinline write: (Hud, E) -> Unit,
): SharedChoice<E> = SharedChoice(
    id,
    label,
    section,
    enumValues<E>().toList(),
    { it.name },
    icon,
    read,
    write,
)
