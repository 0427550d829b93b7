/*
 * Adapts a ShadowBake into a function returning its alpha at (x, y).
 */
package org.melmevik.oneconfig.internal.ui.shell

internal class GlowLayersDraw1(private val shadowBake: ShadowBake) : (Float, Float) -> Float {
    override fun invoke(x: Float, y: Float): Float =
        shadowBake.alphaAt(x, y)
}
