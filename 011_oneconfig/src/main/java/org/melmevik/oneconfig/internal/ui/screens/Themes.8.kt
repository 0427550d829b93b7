/*
 * Draws a clickable, focusable theme card whose border colour and width animate over 150 ms to
 * show, in priority order, keyboard focus, selection and hover. Callers fill slots: controls on
 * the left of a header row, an action and a menu on its right, then a preview and a footer stacked
 * below. The action slot receives a modifier that reports its focus back to the card, so hover
 * stops counting while the action holds focus.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.getPalette
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

@Composable
private fun ThemeCardShell(
    title: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    preview: @Composable () -> Unit,
    controls: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    action: @Composable (Modifier) -> Unit,
    menu: () -> List<MenuAction>,
) {
    // Separate sources let hover and focus be collected independently; hoverable and focusable
    // below each feed one of them.
    val hoverSource = remember { MutableInteractionSource() }
    val focusSource = remember { MutableInteractionSource() }
    val hovered by hoverSource.collectIsHoveredAsState()
    val focused by focusSource.collectIsFocusedAsState()
    // While the action button holds focus, the card drops its hover highlight.
    var actionFocused by remember { mutableStateOf(false) }
    val tint = tokens().current.accent
    // lerp with fraction 0.22 lands 22% of the way from neuNear to the accent, a faint tint for
    // the hover border.
    val mixed = lerp(tokens().neuNear, tint, 0.22f)
    val focusColor = lerp(tint, tokens().onSurface, 0.28f)
    // The first matching branch wins, so a focused card shows the focus colour even when selected,
    // and a selected card keeps its colour while hovered.
    val borderColor by animateColorAsState(
        when {
            focused -> focusColor
            selected -> lerp(tint, tokens().onSurface, 0.3f)
            hovered && !actionFocused -> mixed
            else -> tokens().neuNear
        },
        animationSpec = tween(150),
    )
    // Widths follow the same priority as the colours, 2 > 1.75 > 1.5 > 1 dp, so stronger states
    // draw a thicker outline.
    val borderWidth by animateDpAsState(
        when {
            focused -> 2.dp
            selected -> 1.75.dp
            hovered && !actionFocused -> 1.5.dp
            else -> 1.dp
        },
        animationSpec = tween(150),
    )
    val shape = RoundedCornerShape(14.dp)
    // Clipping before background keeps the fill inside the 14 dp corners, and padding comes last
    // so content sits 14 dp inside the border; the semantics step exposes the title as the card's
    // description.
    Box(
        modifier = modifier
            .clip(shape)
            .background(tokens().surfaceCard)
            .hoverable(hoverSource)
            .focusable(interactionSource = focusSource)
            .clickable(onClick = onClick)
            .border(borderWidth, borderColor, shape)
            .semantics { contentDescription = title }
            .padding(14.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // SpaceBetween pushes the controls cluster to the left edge and the action cluster to
            // the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Cluster(gap = 10.dp) {
                    controls()
                }
                Cluster(gap = 4.dp) {
                    // hasFocus is true when the action or any child inside it holds focus, which
                    // sets the flag that suppresses hover.
                    action(Modifier.onFocusChanged { actionFocused = it.hasFocus })
                    // The menu lambda runs on every recomposition of this row to build the list
                    // handed to CardMenu.
                    CardMenu(menu())
                }
            }
            preview()
            footer()
        }
    }
}
