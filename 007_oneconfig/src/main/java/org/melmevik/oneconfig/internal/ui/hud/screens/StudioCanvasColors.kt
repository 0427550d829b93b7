package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.graphics.Color

/** The canvas selection/chrome palettes, bundled into one object. */
internal class StudioCanvasColors(
    val idleBox: Color,
    val hoveredBox: Color,
    /** The ring marking the selected-group Hud that is drilled into. */
    val enteredGroupBox: Color,
    val hiddenBox: Color,
    val locked: Color,
    val onLocked: Color,
    /** The border and fill behind a hidden legacy tile. */
    val hiddenLegacyScrim: Color,
    /** The anchor reference lines shown while dragging a Hud. */
    val anchorLine: Color,
    /** The scrim wash shown while an anchor snap is pending. */
    val anchorPickScrim: Color,
    /** The selection-handle ring fill. */
    val handleFill: Color,
    val selection: Color,
    val onSelection: Color,
)
