// Replaces the render library org.melmevik.compose (not in the tree, not served): item icons drawn from the
// game's item models. The stand-in game has no item models: an item's icon is its placeholder image
// assets/<namespace>/textures/item/<path>.png on the class path; an item without one draws nothing (callers then
// draw their placeholder).
package org.melmevik.compose.minecraft.mc

import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyImages
import org.melmevik.compose.render.RenderContext

object McItemIcons {
    private val art = ConcurrentHashMap<Item, Optional<PolyBitmap>>()

    /** Whether item icons can be drawn (the stand-in's item images are there from the start). */
    @JvmStatic
    val available: Boolean get() = true

    /** Asks the game to get item icons ready; [available] turns true once they are. */
    @JvmStatic
    fun requestAvailability() {}

    /** A handle drawing [stack]'s icon; close it when done. */
    @JvmStatic
    fun open(stack: ItemStack): McItemIconHandle = McItemIconHandle(stack)

    /** The image of [item], read once; null when it has none. */
    internal fun art(item: Item): PolyBitmap? = art.computeIfAbsent(item) {
        val id = BuiltInRegistries.ITEM.getKey(item)
        val url = id?.let { McItemIcons::class.java.classLoader.getResource("assets/${it.namespace}/textures/item/${it.path}.png") }
        Optional.ofNullable(url?.openStream()?.use { PolyBitmap.decode(it.readAllBytes()) })
    }.orElse(null)
}

class McItemIconHandle internal constructor(val stack: ItemStack) : AutoCloseable {
    /** Draws the icon into the box at [alpha]; false when nothing could be drawn. */
    fun draw(ctx: RenderContext, x: Float, y: Float, width: Float, height: Float, alpha: Float): Boolean {
        val image = McItemIcons.art(stack.item) ?: return false
        ctx.renderer.canvas.drawImageRect(PolyImages.skia(image), Rect.makeXYWH(x, y, width, height), Paint().apply { this.alpha = (alpha.coerceIn(0f, 1f) * 255).toInt() })
        return true
    }

    override fun close() {}
}
