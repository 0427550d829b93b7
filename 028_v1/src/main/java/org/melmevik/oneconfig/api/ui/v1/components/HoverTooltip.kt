/*
 * Shows a text tooltip in a popup attached to a wrapped composable. TooltipBox tracks hover
 * through a remembered interaction source and focus through onFocusChanged. When the text is
 * non-null and the box is hovered, or focused while isKeyboardMode is true, it composes
 * TooltipPopup inside the same Box. TooltipPopup turns the spacing constants into pixels for a
 * TooltipPosition provider and draws centered text on a themed popup surface capped at maxWidth.
 * The shorter overloads default to a 240 dp width and AboveCenter placement.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.isKeyboardMode
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Both spacing values are converted with roundToPx at the current density before reaching
 * TooltipPosition; at density 2.0, 8 dp becomes 16 px.
 */
private val TOOLTIP_GAP = 8.dp
private val TOOLTIP_EDGE = 8.dp
/**
 * Default width cap used by both short overloads.
 */
private val TOOLTIP_WRAP = 240.dp

@Composable
@ExperimentalOneConfigUiApi
public fun TooltipPopup(
    text: String,
    placement: TooltipPlacement,
) {
    val maxWidth = TOOLTIP_WRAP
    TooltipPopup(text = text, placement = placement, maxWidth = maxWidth)
}

@Composable
@ExperimentalOneConfigUiApi
public fun TooltipPopup(
    text: String,
    placement: TooltipPlacement,
    maxWidth: Dp,
) {
    val density = LocalDensity.current
    // Recreate the custom position provider when density or placement changes.
    val positionProvider =
        remember(density, placement) {
            TooltipPosition(
                placement,
                with(density) { TOOLTIP_GAP.roundToPx() },
                with(density) { TOOLTIP_EDGE.roundToPx() },
            )
        }
    componentsBridge().Popup(positionProvider, null, false) {
        // widthIn is applied before the padding added below, so with the default cap the text gets
        // at most 240 − 24 = 216 dp, provided popupSurface keeps the given modifier ahead of its
        // own.
        val chrome =
            componentsBridge()
                .popupSurface(
                    Modifier.widthIn(max = maxWidth),
                    OneConfigTheme.current.popupShape,
                )
        Box(
            modifier = chrome.padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With no line limit, long labels wrap within the width cap instead of being cut to
            // one line.
            Text(
                text,
                Modifier,
                OneConfigTheme.current.textColor,
                13.sp,
                null,
                BaselineShift.None,
                FontWeight.Normal,
                TextAlign.Center,
                Int.MAX_VALUE,
                TextOverflow.Clip,
            )
        }
    }
}

/**
 * Hover/keyboard tooltip for a [content] block. Appears when hovered, or when
 * focused in keyboard mode.
 *
 * @param text tooltip label; null disables the tooltip
 * @param modifier modifier for the wrapping hit-target box
 * @param content the wrapped composable
 */
@Composable
@ExperimentalOneConfigUiApi
public fun TooltipBox(
    text: String?,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    val placement = TooltipPlacement.AboveCenter
    val maxWidth = TOOLTIP_WRAP
    TooltipBox(text = text, modifier = modifier, placement = placement, maxWidth = maxWidth, content = content)
}

@Composable
@ExperimentalOneConfigUiApi
public fun TooltipBox(
    text: String?,
    modifier: Modifier,
    placement: TooltipPlacement,
    maxWidth: Dp,
    content: @Composable () -> Unit,
) {
    // The remembered source lets hover events from hoverable survive recomposition and feed
    // hovered.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // Focus only shows the tooltip while in keyboard mode.
    var focused by remember { mutableStateOf(false) }
    val keyboard = isKeyboardMode()
    Box(
        modifier =
            modifier
                .hoverable(interactionSource = interactionSource)
                .onFocusChanged { focused = it.hasFocus },
    ) {
        content()
        // For example, focused true but keyboard false shows nothing, and a null text never shows
        // a popup, even when the box is hovered.
        if (text != null && (hovered || (focused && keyboard))) {
            TooltipPopup(text = text, placement = placement, maxWidth = maxWidth)
        }
    }
}
