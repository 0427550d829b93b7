package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.snapshots.Snapshot

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.internal.ui.hud.screens.sameValue

/** Resolved agreement across [huds]. An empty selection, or a null first value, shows as [SharedValue.Mixed]. */
fun <T> resolveShared(huds: Collection<Hud>, read: (Hud) -> T): SharedValue<T> {
    val values = huds.map(read)
    // Both an empty selection and a null first value end here as Mixed.
    val first = values.firstOrNull() ?: return SharedValue.Mixed
    // all() also compares first with itself, so a single HUD always resolves to Single.
    return if (values.all { first.sameValue(it) }) SharedValue.Single(first) else SharedValue.Mixed
}

/** Applies [value] to every HUD in [huds] inside one mutable snapshot. */
fun <T> setShared(huds: Collection<Hud>, value: T, write: (Hud, T) -> Unit) {
    // Inside one mutable snapshot, observers see every HUD's write applied together rather than
    // one HUD at a time.
    Snapshot.withMutableSnapshot {
        // write runs once per HUD, with the same value for each.
        huds.forEach { write(it, value) }
    }
}

/** Whether this HUD draws its appearance; false for legacy HUDs. */
fun drawsAppearance(hud: Hud): Boolean = hud !is LegacyHudMarker

/** As [drawsAppearance], and the HUD must also be able to merge its background. */
internal fun mergesBackground(hud: Hud): Boolean = !(hud is LegacyHudMarker) && hud.canMergeBackground()

/** True for a non-legacy HUD with built-in border options whose tree has a `borderEnabled` property. */
internal fun hasBorderOptions(hud: Hud): Boolean =
    !(hud is LegacyHudMarker) && hud.hasBuiltInBorderOptions && hud.tree?.getProp("borderEnabled") != null

/** Builds a [SharedChoice] over every constant of [E], labelled by its name. */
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
    options = enumValues<E>().toList(),
    labelOf = { it.name },
    iconOf = icon,
    read = read,
    write = write,
)
