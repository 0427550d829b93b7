// Replaces the render library org.melmevik.compose (not in the tree, not served): a node showing an item's icon
// at [size] GUI pixels, with the stack's decorations (count) when asked.
package org.melmevik.compose.minecraft.mc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import org.melmevik.compose.composables.NodeCanvas
import org.melmevik.compose.composables.PolyModifier
import org.melmevik.compose.composables.size

@Composable
fun NodeMcItemIcon(item: Item, size: Float = 16f, modifier: PolyModifier = PolyModifier) =
    NodeMcItemIcon(remember(item) { ItemStack(item) }, size, modifier)

@Composable
fun NodeMcItemIcon(
    stack: ItemStack,
    size: Float = 16f,
    modifier: PolyModifier = PolyModifier,
    decorations: Boolean = true,
    countOverride: String? = null,
) {
    val handle = remember(stack) { McItemIcons.open(stack) }
    DisposableEffect(handle) { onDispose { handle.close() } }
    NodeCanvas(modifier.size(size, size)) { x, y, w, h ->
        handle.draw(this, x, y, w, h, 1f)
        val count = countOverride ?: stack.count.takeIf { it != 1 }?.toString()
        if (decorations && count != null) {
            val scale = w / 16f
            mcText(count, x + w - org.melmevik.compose.mc.McFontQueue.measureTextWidth(count, scale), y + h - 8f * scale, -1, true, scale)
        }
    }
}
