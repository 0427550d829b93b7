package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset

/** A pairwise gap between two points; [size] is the gap's space. */
class HudGapMarker(val from: Offset, val to: Offset, val size: Float)
