package org.melmevik.oneconfig.internal.ui.components.item

import org.melmevik.compose.render.RenderContext

/**
 * A loaded item icon. Calling [draw] draws the icon within the given rect with the given [alpha].
 */
interface ItemIconHandle : AutoCloseable {
    fun draw(
        ctx: RenderContext,
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        alpha: Float = 1f,
    ): Boolean

    /**
     * Called by rememberItemIconHandle when its handle is replaced or leaves composition.
     */
    override fun close()
}
