package org.melmevik.oneconfig.api.hud.v1

/** The allowed range of a HUD's scale. */
private val HUD_SCALE_RANGE: ClosedFloatingPointRange<Float> = 0.25f..4f
