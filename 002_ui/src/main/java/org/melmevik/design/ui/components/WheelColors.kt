package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color

/** Resolved palette colors for the wheel. */
private class WheelColors(
	val surface: Color,
	val hub: Color,
	val empty: Color,
)
