package org.melmevik.oneconfig.internal.ui.hud

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * Whether [hud] shares its class with other registered HUDs (a compatibility wrapper standing for several HUDs), so
 * that its class does not tell it apart and it must be found by identity.
 */
fun isCompatHud(hud: Hud): Boolean = HudManager.providers().count { it.javaClass == hud.javaClass } > 1
