package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A group of shared flags.
 */


internal class SharedModifiers(
    id: String,
    label: String,
    section: SharedSection,
    val flags: List<SharedFlag>,
    appliesTo: (Hud) -> Boolean = ::drawsAppearance,
    shownWhen: (Hud) -> Boolean = { true },
) : SharedOption(id, label, section, appliesTo, shownWhen)
