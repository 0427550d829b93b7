/*
 * Pairs the colour a transition starts from with an Animatable float that drives its progress.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.Color

private class ColorChange(
    val from: Color,
    val progress: Animatable<Float, AnimationVector1D>
)
