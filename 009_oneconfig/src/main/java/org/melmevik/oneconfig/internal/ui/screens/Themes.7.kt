/*
 * Shows the caller's current item in a fixed-height pill and opens a menu of all items when the
 * pill is clicked. A single local flag drives three things: whether the menu is open, the caret's
 * rotation and the menu's dismissal. Nothing here stores the selection. The caller passes in
 * shown, so the pill only changes after the caller updates it in response to onPick.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.dropdown.SimpleDropdownMenu
import org.melmevik.oneconfig.internal.ui.components.keepSearchFocus
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Compact dropdown.
 *
 * Renders as a pill (liquid-glass where enabled) showing the current item with a caret. Clicking it opens a
 * menu of every item.
 */
@Composable
fun <T> ThemeDropdown(items: List<T>, shown: T, label: (T) -> String, onPick: (T) -> Unit) {
    val theme = LocalTheme.current
    // Remembered per call site, so the open state survives recomposition but resets if the
    // dropdown leaves composition.
    var expanded by remember { mutableStateOf(false) }
    val interactionSource = rememberInteractionSource()
    Box {
        // The click toggles rather than sets, so a second click on the pill closes an open menu;
        // indication null drops the visual press feedback.
        Row(
            Modifier.height(VariantToggleHeight).widthIn(max = 150.dp).liquidGlass(theme.buttonShape).background(theme.componentBackground, theme.buttonShape).border(1.dp, theme.borderColor, theme.buttonShape).padding(horizontal = 10.dp).keepSearchFocus().clickable(interactionSource = interactionSource, indication = null) { expanded = !expanded }.pointerHoverIcon(PointerIcon.Hand),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight with fill false lets the label shrink and ellipsize once the 150 dp cap is
            // reached, keeping room for the caret without stretching it otherwise.
            Text(label(shown), modifier = Modifier.weight(1f, false), color = theme.textColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The caret turns 180 degrees while the menu is open.
            Icon("down", tint = theme.textColorSecondary, modifier = Modifier.size(14.dp).graphicsLayer { rotationZ = if (expanded) 180f else 0f })
        }
        // The menu is offset 8 dp vertically from its anchor, and dismissing it clears the same
        // flag the pill toggles.
        SimpleDropdownMenu(
            expanded, onDismiss = { expanded = false }, offset = DpOffset(0.dp, 8.dp),
        ) {
            Column {
                for (item in items) {
                    // Highlighting compares with ==, so every item equal to shown gets the primary
                    // color; an empty list yields an empty menu.
                    Text(
                        label(item),
                        modifier = Modifier.clickable {
                            // onPick is called with the chosen item before the menu closes.
                            onPick(item)
                            expanded = false
                        }.padding(horizontal = 10.dp, vertical = 6.dp),
                        color = if (item == shown) theme.textColor else theme.textColorSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}
