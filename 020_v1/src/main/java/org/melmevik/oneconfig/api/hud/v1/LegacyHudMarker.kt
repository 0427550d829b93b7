package org.melmevik.oneconfig.api.hud.v1

/**
 * Marks a HUD that draws straight into the game's GUI context ([LegacyHud]) rather than through Compose content.
 */
interface LegacyHudMarker {
    /** Legacy HUDs draw at their own fixed size, so they are not scaled. */
    val supportsScale: Boolean get() = false
}
