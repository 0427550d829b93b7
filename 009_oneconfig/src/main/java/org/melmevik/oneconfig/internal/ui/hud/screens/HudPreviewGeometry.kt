package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.unit.DpSize

/** The preview board's geometry for a frame. */
internal data class HudPreviewGeometry(val size: DpSize, val scale: Float, val cardSize: DpSize)
