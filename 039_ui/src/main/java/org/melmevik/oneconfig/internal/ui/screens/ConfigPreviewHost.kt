/*
 * Holds one global, replaceable renderer for config previews.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * Holds the optional composable used to render config previews.
 * It is null until one is set.
 */
object ConfigPreviewHost {
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    @Volatile
    var content: (@Composable (page: Any, fractionWidth: Float, shape: Shape, modifier: Modifier) -> Unit)? = null
}
