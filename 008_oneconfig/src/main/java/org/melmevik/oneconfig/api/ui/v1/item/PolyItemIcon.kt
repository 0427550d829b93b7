package org.melmevik.oneconfig.api.ui.v1.item

import androidx.compose.runtime.Composable
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import org.melmevik.compose.composables.NodeCanvas
import org.melmevik.compose.composables.PolyModifier
import org.melmevik.compose.composables.size
import org.melmevik.compose.minecraft.mc.NodeMcItemIcon
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.internal.ui.components.item.MinecraftItemCatalogService

/**
 * An icon representing a minecraft item from an item id.
 * If no item is found for the id, a placeholder will
 * be rendered in its place
 */
@Composable
@Deprecated(
    message = "Use NodeMcItemIcon from PolyCompose",
    level = DeprecationLevel.HIDDEN
)
/**
 * No replaceWith here because no single call replaces it: the id lookup and the placeholder
 * drawing have no one-call equivalent.
 */
fun PolyItemIcon(
    id: String,
    size: Float = 16f,
    modifier: PolyModifier = PolyModifier,
    placeholderColor: PolyColor = PolyColor(0xFFAAAAAA.toInt())
) {
    // A null result means the id matched no item, so the placeholder is drawn at the same size
    // instead.
    val item = MinecraftItemCatalogService.item(id)
    if (item != null) {
        NodeMcItemIcon(item, size, modifier)
    } else {
        // outlined box with a diagonal line as placeholder
        NodeCanvas(modifier.size(size, size)) { x, y, w, h ->
            rectStroke(x, y, w, h, placeholderColor, 1f, 1f)
            // Runs from the top-left to the bottom-right corner of the box.
            line(x, y, x + w, y + h, placeholderColor, 1f)
        }
    }
}

/**
 * HIDDEN keeps this overload callable from already compiled code while making it unresolvable in
 * new source, so it stays binary compatible.
 */
@Composable
@Deprecated(
    message = "Use NodeMcItemIcon from PolyCompose",
    replaceWith = ReplaceWith(
        "NodeMcItemIcon(item, size, modifier)",
        "org.melmevik.compose.minecraft.mc.NodeMcItemIcon"
    ),
    level = DeprecationLevel.HIDDEN
)
fun PolyItemIcon(
    item: Item,
    size: Float = 16f,
    modifier: PolyModifier = PolyModifier,
) {
    NodeMcItemIcon(item, size, modifier)
}

/**
 * Render a [stack] as an icon at [size] logical pixels.
 *
 * @param decorations whether item decorations are drawn.
 * @param countOverride when non-null, shown instead of the stack count.
 */
@Composable
@Deprecated(
    message = "Use NodeMcItemIcon from PolyCompose",
    replaceWith = ReplaceWith(
        "NodeMcItemIcon(stack, size, modifier, decorations, countOverride)",
        "org.melmevik.compose.minecraft.mc.NodeMcItemIcon"
    ),
    level = DeprecationLevel.HIDDEN
)
fun PolyItemIcon(
    stack: ItemStack,
    size: Float = 16f,
    modifier: PolyModifier = PolyModifier,
    decorations: Boolean = true,
    countOverride: String? = null,
) {
    NodeMcItemIcon(stack, size, modifier, decorations, countOverride)
}
