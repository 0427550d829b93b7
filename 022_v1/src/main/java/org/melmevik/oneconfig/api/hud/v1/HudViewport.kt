package org.melmevik.oneconfig.api.hud.v1

import org.jetbrains.annotations.ApiStatus

/**
 * The current HUD host context: its position, GUI size and scale.
 */
@ApiStatus.Experimental
public data class HudViewport(
    public val x: Float,
    public val y: Float,
    public val guiWidth: Float,
    public val guiHeight: Float,
    public val scale: Float,
)
