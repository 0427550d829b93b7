/*
 * Wraps ConfigPreviewContent.Content in a top-level composable lambda that passes its four
 * arguments straight through unchanged.
 */
package org.melmevik.oneconfig.internal.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

val ConfigPreviewLambda: @Composable (callback: Any, glow: Float, shape: Shape, modifier: Modifier) -> Unit =
    { callback, glow, shape, modifier ->
        ConfigPreviewContent.Content(callback, glow, shape, modifier)
    }
