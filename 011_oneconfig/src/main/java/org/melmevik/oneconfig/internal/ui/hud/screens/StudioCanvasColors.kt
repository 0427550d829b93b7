package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.graphics.Color

/**
 * None of the thirteen colours has a default, so every one must be passed on construction.
 */
private class StudioCanvasColors(
    val idleBox: Color,
    val hoveredBox: Color,
    val enteredGroupBox: Color,
    val hiddenBox: Color,
    val temporaryBox: Color,
    val locked: Color,
    val onLocked: Color,
    val hiddenLegacyScrim: Color,
    val anchorLine: Color,
    val anchorPickScrim: Color,
    val handleFill: Color,
    val selection: Color,
    val onSelection: Color,
)
