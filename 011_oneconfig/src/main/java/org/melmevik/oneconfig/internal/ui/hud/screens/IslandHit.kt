/*
 * Holds one island result: a key, a kind, a title, an icon and an optional location, with optional
 * Hud, hudMod and preset references and an open action that defaults to doing nothing.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudPreset

class IslandHit(
    val key: String,
    val kind: IslandHitKind,
    val title: String,
    val location: String?,
    val icon: String,
    val hud: Hud? = null,
    val hudMod: Hud? = null,
    val preset: HudPreset? = null,
    val open: () -> Unit = {},
)
