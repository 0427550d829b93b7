package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color

/**
 * The frame's resting [fill], its [accentAlpha], and an optional [overlay] color
 * (null for a flat fill). Not for direct use.
 */
class ButtonFrameColors internal constructor(
    val fill: Color,
    val accentAlpha: Float,
    val overlay: Color?,
)
