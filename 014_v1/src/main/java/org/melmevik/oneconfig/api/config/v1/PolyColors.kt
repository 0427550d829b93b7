/*
 * Builds a new PolyColor from an existing one, replacing whichever fields the caller passes and
 * keeping the rest.
 */
@file:JvmName("PolyColors")

package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus
import org.melmevik.compose.render.PolyColor

@ApiStatus.Experimental
@JvmOverloads
fun PolyColor.copy(
    argb: Int = rawArgb,
    chroma: Boolean = this.chroma,
    chromaSpeed: Float = this.chromaSpeed,
    gradientEnabled: Boolean = this.gradientEnabled,
    gradientArgb: Int = this.gradientArgb
): PolyColor {
    val copy = PolyColor(argb, chroma, chromaSpeed)
    // The constructor takes only the colour, chroma flag and speed, so the gradient fields are set
    // on the new instance afterwards.
    copy.gradientEnabled = gradientEnabled
    copy.gradientArgb = gradientArgb
    return copy
}
