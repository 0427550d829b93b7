/*
 * A styled text span with its measured width and a mutable offset, initially zero.
 */
package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.render.PolyColor
import org.melmevik.compose.render.PolyFont

internal class LaidRun(
    val text: String,
    val color: PolyColor?,
    val font: PolyFont?,
    val underline: Boolean,
    val width: Float,
) {
    var offset = 0f
}
