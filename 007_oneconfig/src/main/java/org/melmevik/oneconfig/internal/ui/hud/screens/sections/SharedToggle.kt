/*
 * A boolean shared option. resolve reports whether the given HUDs agree, and apply writes one
 * value to all of them inside a single mutable snapshot.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/** A boolean option shared across the selected HUDs. */
internal class SharedToggle(
    id: String,
    label: String,
    section: SharedSection,
    val read: (Hud) -> Boolean,
    val write: (Hud, Boolean) -> Unit,
    appliesTo: (Hud) -> Boolean = ::drawsAppearance,
    shownWhen: (Hud) -> Boolean = { true },
) : SharedOption(id, label, section, appliesTo, shownWhen) {

    // An empty collection resolves to Mixed.
    fun resolve(huds: Collection<Hud>): SharedValue<Boolean> = resolveShared(huds, read)

    // Every HUD passed in is written; appliesTo is not checked here.
    fun apply(huds: Collection<Hud>, value: Boolean) = setShared(huds, value, write)
}
