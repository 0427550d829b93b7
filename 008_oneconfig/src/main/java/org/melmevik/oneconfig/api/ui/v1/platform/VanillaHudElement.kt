package org.melmevik.oneconfig.api.ui.v1.platform

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** A vanilla HUD element the toolkit can take control of. */
@ExperimentalOneConfigUiApi
enum class VanillaHudElement {
    /**
     * Every entry reports isSupported as true, so no element is excluded here.
     */
    CROSSHAIR, ATTACK_INDICATOR,
    STATUS_EFFECTS, SCOREBOARD, ACTION_BAR, TITLE, HELD_ITEM_NAME,
    VIGNETTE;

    /** Whether the current loader can hide this element. */
    val isSupported: Boolean get() = true
}
