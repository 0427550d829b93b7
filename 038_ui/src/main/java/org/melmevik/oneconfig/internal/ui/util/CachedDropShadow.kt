package org.melmevik.oneconfig.internal.ui.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.shadow.Shadow
import org.melmevik.design.ui.internal.util.cachedDropShadow as kitCachedDropShadow

/** Draws [shadow] behind the content (the design kit's cached drop shadow, under the older package name). */
fun Modifier.cachedDropShadow(shape: Shape, shadow: Shadow, hole: Boolean = false): Modifier =
    kitCachedDropShadow(shape, shadow, hole)
