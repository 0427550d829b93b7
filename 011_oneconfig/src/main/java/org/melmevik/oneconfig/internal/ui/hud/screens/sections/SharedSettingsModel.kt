package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.internal.ui.hud.screens.sameValue

/** One shared value read across [huds]: the single value, or mixed when they differ or the first is absent.
 *  Compared with [sameValue]. */
internal fun <T> resolveShared(huds: Collection<Hud>, read: (Hud) -> T): SharedValue<T> {
    // Every Hud is read once, in the collection's iteration order, before any comparing.
    val values = huds.map(read)
    // An empty selection, or a null first value, resolves to Mixed rather than Single.
    val first = values.firstOrNull() ?: return SharedValue.Mixed
    // Each value is compared with the first using sameValue, and one mismatch makes the whole
    // selection Mixed; reads of 2, 2, 3 give Mixed.
    return if (values.all { first.sameValue(it) }) SharedValue.Single(first) else SharedValue.Mixed
}

/** Writes [value] to all of [huds] in one mutable snapshot. */
internal fun <T> setShared(huds: Collection<Hud>, value: T, write: (Hud, T) -> Unit) =
    Snapshot.withMutableSnapshot { huds.forEach { write(it, value) } }

/** False for legacy HUDs. */
internal fun drawsAppearance(hud: Hud): Boolean = hud !is LegacyHudMarker

/** Whether this Hud's group background is named by a group in its group path. */
internal fun onGroupBackground(hud: Hud): Boolean =
    hud.groupBackground.isNotEmpty() && hud.groupBackground in hud.groupPath.split('/')

/** Whether a non-legacy Hud can merge its background. */
internal fun mergesBackground(hud: Hud): Boolean =
    hud !is LegacyHudMarker && hud.canMergeBackground()

/** Whether a non-legacy Hud has built-in border options and a "borderEnabled" property. */
internal fun hasBorderOptions(hud: Hud): Boolean =
    hud !is LegacyHudMarker && hud.hasBuiltInBorderOptions && hud.tree?.getProp("borderEnabled") != null

/** An enum-backed [SharedChoice] - the name is the entry name. */
private inline fun <reified E : Enum<E>> enumChoice(
    id: String,
    label: String,
    section: SharedSection,
    noinline icon: ((E) -> String)? = null,
    noinline read: (Hud) -> E,
    noinline write: (Hud, E) -> Unit,
): SharedChoice<E> = SharedChoice(
    id = id,
    label = label,
    section = section,
    values = enumValues<E>().toList(),
    name = { it.name },
    icon = icon,
    read = read,
    write = write,
)
