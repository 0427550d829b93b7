/*
 * Describes an option picked from a fixed list, read from and written to every HUD in a
 * multi-selection.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A discrete option drawn from a fixed set, shared across a multi-selection.
 */
internal class SharedChoice<E : Any>(
    id: String,
    label: String,
    section: SharedSection,
    val values: List<E>,
    val name: (E) -> String,
    val icon: ((E) -> String)?,
    val read: (Hud) -> E?,
    val write: (Hud, E) -> Unit,
    val segmented: Boolean = false,
    appliesTo: (Hud) -> Boolean = Hud::drawsAppearance,
    shownWhen: (Hud) -> Boolean = { true }
) : SharedOption(id, label, section, appliesTo, shownWhen) {
    // Passes read, which may give null for a HUD, to resolveShared on the collection, which
    // decides how the values combine.
    fun resolve(huds: Collection<Hud>) = huds.resolveShared(read)
    // Hands value and write to setShared; values is not checked here, so any E is passed on.
    fun apply(huds: Collection<Hud>, value: E) = huds.setShared(value, write)
}
