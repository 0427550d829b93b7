/*
 * Public experimental wrappers that forward to the internal fadingEdges modifier. The two-argument
 * form adds only a default fade length of 32.dp.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.components.fadingEdges as internalFadingEdges

/** Fading edges for a scrollable viewport, using a default fade length of 32.dp. */
@ExperimentalDesignUiApi
@Composable
fun Modifier.fadingEdges(
    scrollState: ScrollState,
    color: Color,
): Modifier = internalFadingEdges(scrollState, color, 32.dp)

/**
 * Overload with an explicit fade length; it passes the scroll state, color and length unchanged to
 * the internal implementation.
 */
@ExperimentalDesignUiApi
@Composable
fun Modifier.fadingEdges(
    scrollState: ScrollState,
    color: Color,
    length: Dp,
): Modifier = internalFadingEdges(scrollState, color, length)
