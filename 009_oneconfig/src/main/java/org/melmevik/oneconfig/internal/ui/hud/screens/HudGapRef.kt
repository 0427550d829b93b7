package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Rect

/** A same-axis spacing reference: the gap [size] between [before] and [after]. */
internal class HudGapRef(val size: Float, val before: Rect, val after: Rect)
