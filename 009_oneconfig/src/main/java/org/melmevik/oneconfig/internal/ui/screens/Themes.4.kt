/*
 * Lays out one selectable theme card whose preview, controls, footer and optional action come from
 * the caller as slot lambdas. Hover state comes from one interaction source that both the
 * hoverable and clickable modifiers share. It combines with a remembered focus flag for the action
 * to set that action's opacity. Selection only changes the border, animating both its color and
 * width, so the card keeps no selection state of its own beyond the caller's selected flag.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.hoverGlow
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState

// Clickable theme card: a preview beside the title row (with an optional action that
// fades in on hover or focus) and the controls, followed by a footer.
@Composable
internal fun ThemeCardShell(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    preview: @Composable () -> Unit,
    controls: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    action: (@Composable () -> Unit)? = null,
) {
    // The same source goes to both hoverable and clickable below, so the hover read here covers
    // the whole card, and the click passes a null indication so no ripple is drawn.
    val interactionSource = rememberInteractionSource()
    val theme = localTheme.current
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Kept as a plain MutableState because onFocusChanged writes it from inside a modifier lambda;
    // it stays false when no action is given.
    val actionFocused = remember { mutableStateOf(false) }
    // Either hover or focus holds the action at full opacity, e.g. tabbing onto the action shows
    // it at 1 while the pointer is elsewhere; with neither it animates to 0.
    val actionAlpha by animateFloatAsState(if (isHovered || actionFocused.value) 1f else 0f)
    val borderColor by animateAccentColorAsState(
        selected,
        if (selected) accent else theme.borderColor,
    )
    // Selected cards draw a 3 dp border and others 1 dp, animated so a selection change does not
    // jump.
    val borderWidth by animateDpAsState(if (selected) 3.dp else 1.dp)
    // Background and border share the theme shape so the fill and stroke follow one outline, and
    // the border is drawn after the fill so it sits on top.
    val cardModifier = modifier
        .hoverGlow(theme.backgroundShape)
        .background(theme.modCardBackground, theme.backgroundShape)
        .border(borderWidth, borderColor, theme.backgroundShape)
        .keepSearchFocus()

    // Padding comes after the click and hover modifiers, so the padded margin is still part of the
    // clickable, hoverable area.
    Column(
        modifier = cardModifier
            .hoverable(interactionSource)
            .clickable(interactionSource, null, onClick = onClick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(ThemeFooterGap),
    ) {
        // The minimum height keeps this row at least ThemePreviewHeight even when the title and
        // controls need less.
        Row(
            modifier = Modifier.heightIn(min = ThemePreviewHeight),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            preview()

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(CardActionSize),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the title take whatever width the action leaves, and one
                    // line with an ellipsis keeps a long title from pushing the action out.
                    Text(
                        title,
                        modifier = Modifier.weight(1f),
                        color = theme.textColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (action != null) {
                        // Alpha is set in a graphics layer, so at 0 the action still keeps its
                        // layout slot and can still take focus, which lets focus bring it back
                        // into view.
                        Box(
                            modifier = Modifier
                                .graphicsLayer { alpha = actionAlpha }
                                .onFocusChanged { actionFocused.value = it.isFocused },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            action()
                        }
                    }
                }

                FlexibleLayout(horizontalGap = 6.dp, verticalGap = 6.dp) {
                    controls()
                }
            }
        }

        // The minimum height keeps the footer band the same for short or empty footers, and
        // content sits at its start, centered vertically.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ThemeFooterHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            footer()
        }
    }
}
