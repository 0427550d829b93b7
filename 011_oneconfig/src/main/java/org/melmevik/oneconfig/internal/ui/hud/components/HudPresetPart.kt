package org.melmevik.oneconfig.internal.ui.hud.components

/**
 * A composable preview [state] positioned at a fixed [x] / [y] with a uniform [scale].
 */
internal class HudPresetPart(
    val state: HudPreviewState,
    val x: Float,
    val y: Float,
    val scale: Float,
)
