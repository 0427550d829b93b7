package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

/** Reference to isPlaced. */
internal val isPlacedPredicate: (Hud) -> Boolean = Hud::isPlaced
