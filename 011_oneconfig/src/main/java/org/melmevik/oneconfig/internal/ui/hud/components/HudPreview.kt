package org.melmevik.oneconfig.internal.ui.hud.components

/**
 * Releases the HUD previews drawn for the HUD library, before the mods that own those HUDs go away. The HUD library
 * with its cached previews (`HudPreviewCache`) is not in this build, so no preview is held.
 */
fun releaseHudPreviews() {
}
