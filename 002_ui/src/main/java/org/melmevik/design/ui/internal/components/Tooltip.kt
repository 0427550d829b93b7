package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.framedPopupSurface
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Anchored hover tooltip: shows [text] while the pointer hovers [content]. The tooltip's
 * [alignment] point is placed on the trigger's [anchor] point, shifted by [offset]; it flips above
 * the trigger when there is no room below.
 */
@Composable
fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    alignment: Alignment,
    offset: DpOffset,
    content: @Composable () -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    val density = LocalDensity.current
    val position = remember(alignment, offset, density) {
        AlignmentOffsetPositionProvider.of(
            alignment,
            with(density) { IntOffset(offset.x.roundToPx(), offset.y.roundToPx()) },
        )
    }
    Box(modifier.hoverable(source)) {
        content()
        if (hovered) {
            // A zero-size marker at the anchor point is what the popup is placed against.
            Box(Modifier.align(anchor)) {
                RetainedPopup(position, null, false) {
                    Box(Modifier.framedPopupSurface(PolyTheme.current.popupShape).padding(horizontal = 12.dp, vertical = 8.dp)) {
                        text()
                    }
                }
            }
        }
    }
}
