package org.melmevik.design.ui.components

import androidx.compose.ui.text.TextStyle

/** Resolved text styles for the wheel. */
private class WheelText(
	val label: TextStyle,
	val number: TextStyle,
	val eyebrow: TextStyle,
	val headline: TextStyle,
	val detail: TextStyle,
	val hint: TextStyle,
)
