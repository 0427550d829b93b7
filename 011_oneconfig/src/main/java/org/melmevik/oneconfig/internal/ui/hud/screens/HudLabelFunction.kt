/*
 * Singleton function value that maps any Hud to hudLabel's text.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

private object HudLabelFunction : (Hud) -> String {
    override fun invoke(p1: Hud) = hudLabel(p1)
}
