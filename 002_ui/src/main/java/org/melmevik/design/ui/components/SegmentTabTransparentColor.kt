package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Always returns Color.Transparent. It is a lambda rather than a plain Color value.
 */
private val SegmentTabTransparentColor: () -> Color = { Color.Transparent }
