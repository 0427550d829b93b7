package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * One value property, editable for any selection, offered as a single-select option.
 *
 * What varies between properties is all data: the label, the values, the name, the optional icon, and the
 * read/write lambdas. [segmented] picks the select's rendering.
 */
internal open class SharedChoice<E : Any>(
    id: String,
    label: String,
    section: SharedSection,
    open val values: List<E>,
    val name: (E) -> String,
    val icon: ((E) -> String)?,
    val read: (Hud) -> E,
    val write: (Hud, E) -> Unit,
    val segmented: Boolean = false,
    appliesTo: (Hud) -> Boolean = { true },
    shownWhen: (Hud) -> Boolean = { true },
) : SharedOption(id, label, section, appliesTo, shownWhen) {

    /** The current value across the selection: the single value, or mixed. */
    fun resolve(huds: Collection<Hud>): SharedValue<E> = resolveShared(huds, read)

    /** Writes [value] to all in one snapshot. */
    fun apply(huds: Collection<Hud>, value: E) = setShared(huds, value, write)

    /** The values offered for [huds]. Defaults to [values]; overridden where the set depends on the selection. */
    open fun choices(huds: Collection<Hud>): List<E> = values
}
