package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** Gap between the button and its popup. */
private val POPUP_GAP = 6.dp

/**
 * Icon button that opens content anchored to it, closing on outside click
 * or Escape.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    icon: String,
    tooltip: String,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    // Defaults align the popup to the end edge with a 6.dp gap.
    AnchoredPopupButton(icon, tooltip, Modifier, Alignment.End, POPUP_GAP, content)
}

/**
 * Icon button that opens content anchored to it, closing on outside click
 * or Escape.
 *
 * @param content lambda receiving a `dismiss` callback to close the popup
 */
@ExperimentalOneConfigUiApi
@Composable
public fun AnchoredPopupButton(
    icon: String,
    tooltip: String,
    modifier: Modifier,
    alignment: Alignment.Horizontal,
    gap: Dp,
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // The gap is converted to whole pixels at the current density, so 6.dp at density 2.0 becomes
    // 12 px.
    val gapPx = with(density) { gap.roundToPx() }
    // Keyed on alignment and pixel gap, so the same position object survives recomposition until
    // either changes.
    val position = remember(alignment, gapPx) { AnchoredPosition(alignment, gapPx) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The tooltip is hidden while the popup is open
        IconButton(
            if (open) null else tooltip,
            tooltip,
            Modifier,
            null,
            TooltipPlacement.BelowCenter,
            { open = !open },
        ) {
            Icon(icon, OneConfigTheme.current.textColor, Modifier.size(16.dp))
        }
        if (open) {
            // Composed only while open, so the Escape handling leaves the composition once the
            // popup closes.
            EscapeCloses { open = false }
            componentsBridge().Popup(
                position,
                { open = false },
                true,
            ) {
                Announce(tooltip)
                // Content gets the same close action as an outside dismiss, so both paths reset
                // the one open flag.
                content { open = false }
            }
        }
    }
}
