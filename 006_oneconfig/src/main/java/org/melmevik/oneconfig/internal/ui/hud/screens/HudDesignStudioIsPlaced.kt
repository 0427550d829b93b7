/*
 * Exposes isPlaced as one shared (Hud) -> Boolean instance wherever a function value is expected.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

/** Function form of [isPlaced]. */
internal object HudDesignStudioIsPlaced : (Hud) -> Boolean {
    override operator fun invoke(hud: Hud): Boolean {
        return isPlaced(hud)
    }
}
