/*
 * The closed set of HUD studio actions; because the interface is sealed, a `when` over it can be
 * exhaustive without an else branch.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import org.melmevik.oneconfig.api.hud.v1.Hud

sealed interface StudioCommand {
    /**
     * This is the only command that carries data, namely the HUDs to select.
     */
    data class Select(val huds: List<Hud>): StudioCommand
    data object OpenSettings: StudioCommand
    data object Copy: StudioCommand
    data object Cut: StudioCommand
    data object Paste: StudioCommand
    data object Delete: StudioCommand
    data object SelectAll: StudioCommand
    data object Lock: StudioCommand
}
