package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.hiddenUntilHover
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.internal.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout

private val CardActionSize: Dp = 0.dp

/**
 * Shared shell for theme cards: an accent-bordered themed panel containing a preview, a header
 * (title + optional hover action), the card controls and a footer. Clicking calls [onClick],
 * hovering or focusing the card reveals the [action], and the selected state shows a thicker
 * accent border.
 *
 * @param modifier layout modifier applied to the card.
 * @param preview themed preview swatch shown beside the header and controls.
 * @param menu optional context menu.
 */
@Composable
fun ThemeCardShell(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    preview: @Composable () -> Unit,
    controls: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    action: (@Composable (Modifier) -> Unit)? = null,
    menu: (() -> List<MenuEntry>)? = null,
) {
    val interaction = rememberInteractionSource()
    val theme = LocalTheme.current
    val hovered by interaction.collectIsHoveredAsState()
    val focused by interaction.collectIsFocusedAsState()
    // The card's own interaction source does not see focus on the action, so this flag keeps a
    // keyboard-focused action visible after the card itself loses focus.
    var actionFocused by remember { mutableStateOf(false) }

    val borderColor by animateAccentColorAsState(
        selected,
        if (selected) accent else theme.borderColor,
        Motion.spec(spring()),
    )
    // Selected cards get a thicker accent border than the 1dp separator used by unselected cards.
    val borderWidth by Motion.animateDpAsState(if (selected) 3.dp else 1.dp)

    // Background and border come before padding, so they cover the full card while the 12dp
    // padding only insets the content. The context menu, hover and click handling also span the
    // whole padded area.
    Column(
        modifier = modifier
            .hoverGlow(theme.backgroundShape)
            .background(theme.modCardBackground, theme.backgroundShape)
            .border(borderWidth, borderColor, theme.backgroundShape)
            .then(if (menu != null) Modifier.contextMenu(entries = menu) else Modifier)
            .hoverable(interaction)
            .control(
                name = title,
                interaction = interaction,
                toggled = selected,
                shape = theme.backgroundShape,
                onClick = { onClick() },
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(ThemeFooterGap),
    ) {
        Row(
            modifier = Modifier.heightIn(ThemePreviewHeight),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            preview()

            // The weight gives this column all the row width left after the preview.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(CardActionSize),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight pushes the action to the row's end. A long title is cut to one
                    // ellipsized line instead of displacing the action.
                    Text(title, modifier = Modifier.weight(1f), color = theme.textColor, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (action != null) {
                        // hasFocus is true when any descendant of the action holds focus, not only
                        // the box itself.
                        Box(Modifier.onFocusChanged { actionFocused = it.hasFocus }) {
                            // The action shows while the card is hovered, the card is focused or
                            // the action holds focus, and hides otherwise.
                            action(Modifier.hiddenUntilHover(hovered || focused || actionFocused))
                        }
                    }
                }
                // The controls wrap onto further lines, with 6dp between items and between lines.
                FlexibleLayout(horizontalSpacing = 6.dp, verticalSpacing = 6.dp) {
                    controls()
                }
            }
        }

        // The minimum height keeps the footer row and the gap above it even when the footer draws
        // nothing.
        Box(
            modifier = Modifier.fillMaxWidth().heightIn(ThemeFooterHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            footer()
        }
    }
}

/**
 * The card's minimum height is 12 + 156 + 8 + 14 + 12 = 202dp: padding, preview row, footer gap,
 * footer and padding.
 */
private val ThemePreviewHeight = 156.dp
private val ThemeFooterHeight = 14.dp
private val ThemeFooterGap = 8.dp
