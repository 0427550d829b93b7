package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A setting a multi-selection can edit. Each option knows which HUDs it [appliesTo] and
 * [shownWhen] it should be shown.
 */
internal sealed class SharedOption(
    val id: String,
    val label: String,
    val section: SharedSection,
    val appliesTo: (Hud) -> Boolean,
    val shownWhen: (Hud) -> Boolean,
)
