/*
 * Renders item icons as square tiles clipped to the theme's checkbox shape, and builds a
 * de-duplicated, sorted item catalog for Compose. The id-based ItemIcon resolves a handle and
 * passes it to the handle-based overload. That overload draws the handle on a Canvas or, when the
 * handle is null, shows a tinted placeholder icon. ItemTileIcon wraps it as a lambda that takes a
 * size.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import org.melmevik.compose.backend.drawPoly
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.LocalTheme

/**
 * iconSize is read as dp, so 24f gives a 24.dp square.
 */
val ItemTileIcon: @Composable (item: ItemDescriptor, modifier: Modifier, iconSize: Float) -> Unit =
    { item, modifier, iconSize ->
        ItemIcon(item.id, modifier.size(iconSize.dp))
    }

internal val ItemIconShape: Shape
    @Composable get() = LocalTheme.current.checkBoxShape

@Composable
internal fun rememberItemCatalog(key: Any? = Unit): List<ItemDescriptor> = remember(key) {
    // distinctBy keeps the first descriptor seen for each id.
    ItemCatalog.items()
        .distinctBy { it.id }
        .sortedWith { a, b ->
            val byName = a.displayName.compareTo(b.displayName, ignoreCase = true)
            // Names that are equal ignoring case, such as "Apple" and "apple", fall back to id
            // order, so the result is the same on every call.
            if (byName != 0) byName else a.id.compareTo(b.id)
        }
}

/**
 * Draws the icon for [id], resolved through [rememberItemIconHandle],
 * or [placeholder] when no icon is available.
 */
@Composable
fun ItemIcon(
    id: String,
    modifier: Modifier = Modifier,
    framed: Boolean = true,
    alpha: Float = 1f,
    placeholder: String? = "eye-off",
) = ItemIcon(rememberItemIconHandle(id), modifier, framed, alpha, placeholder)

/**
 * Draws [itemIcon] in a square tile clipped to [ItemIconShape], with a background when [framed].
 * Pass `null` to show [placeholder] instead.
 */
@Composable
fun ItemIcon(
    itemIcon: ItemIconHandle?,
    modifier: Modifier = Modifier,
    framed: Boolean = true,
    alpha: Float = 1f,
    placeholder: String? = "eye-off",
) {
    val theme = LocalTheme.current
    Box(
        modifier
            .aspectRatio(1f)
            .clip(ItemIconShape)
            .then(if (framed) Modifier.background(theme.chipBackground) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (itemIcon != null) {
            // Keying on the handle and alpha keeps the same draw block across recompositions until
            // either one changes.
            val draw = remember<DrawScope.() -> Unit>(itemIcon, alpha) {
                {
                    val w = size.width
                    val h = size.height
                    // The icon fills the whole padded canvas from its top-left corner.
                    drawPoly { itemIcon.draw(it, 0f, 0f, w, h, alpha) }
                }
            }
            Canvas(Modifier.fillMaxSize().padding(if (framed) 2.dp else 1.dp), draw)
        } else if (placeholder != null) {
            // Only reached when there is no handle; a null placeholder leaves the tile empty.
            Icon(
                placeholder,
                tint = theme.textColorSecondary.copy(alpha = alpha),
                modifier = Modifier.fillMaxSize().padding(if (framed) 6.dp else 5.dp),
            )
        }
    }
}
