// Replaces the render library org.melmevik.compose (not in the tree, not served): item icons drawn from the
// game's item models. The stand-in game has no item models or textures, so no icon is ever available and a
// handle draws nothing (callers then draw their placeholder).
package org.melmevik.compose.minecraft.mc

import net.minecraft.world.item.ItemStack
import org.melmevik.compose.render.RenderContext

object McItemIcons {
    /** Whether item icons can be drawn (the game's item atlas is ready). */
    @JvmStatic
    val available: Boolean get() = false

    /** Asks the game to get item icons ready; [available] turns true once they are. */
    @JvmStatic
    fun requestAvailability() {}

    /** A handle drawing [stack]'s icon; close it when done. */
    @JvmStatic
    fun open(stack: ItemStack): McItemIconHandle = McItemIconHandle(stack)
}

class McItemIconHandle internal constructor(val stack: ItemStack) : AutoCloseable {
    /** Draws the icon into the box at [alpha]; false when nothing could be drawn. */
    fun draw(ctx: RenderContext, x: Float, y: Float, width: Float, height: Float, alpha: Float): Boolean = McItemIcons.available

    override fun close() {}
}
