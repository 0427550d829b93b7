// Replaces the render library org.melmevik.compose (not in the tree, not served): sends the game's GUI drawing to
// another render target (an offscreen) while [target] is set, with its scissor boxes moved by [scissorTransform].
package org.melmevik.compose.minecraft.render

import com.mojang.blaze3d.pipeline.RenderTarget

object GuiTargetRedirect {
    /** Turns a GUI scissor box (x0, y0, x1, y1) into the target's (x, y, width, height) in its pixels. */
    fun interface ScissorTransform {
        fun transform(x0: Int, y0: Int, x1: Int, y1: Int): IntArray
    }

    @JvmField
    @Volatile
    var target: RenderTarget? = null

    @JvmField
    @Volatile
    var scissorTransform: ScissorTransform? = null
}
