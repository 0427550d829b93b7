/*
 * Builds the picker for choosing which theme a new custom theme starts from: a plus button plus a
 * dropdown, and a small label style. The caller owns the open state, and the button only reports
 * changes through onOpenChange. The menu's items come from startFromButtonContent.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.dropdown.SimpleDropdownMenu
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

// Button that toggles a dropdown for picking the theme a new custom theme starts from.
@Composable
private fun StartFromButton(open: Boolean, onOpenChange: (Boolean) -> Unit) {
    val theme = LocalTheme.current
    Box {
        // The toggle is rebuilt whenever open changes. Otherwise it would keep a stale value, for
        // example sending true again after the menu has opened.
        val toggle = remember(open, onOpenChange) { { onOpenChange(!open) } }
        SquareControlButton("plus", translated("oneconfig.themes.tooltip.custom_new", "New custom theme"), toggle)
        // Keyed only on the callback, because dismissing always sends false whatever the current
        // state.
        val close = remember(onOpenChange) { { onOpenChange(false) } }
        SimpleDropdownMenu(
            expanded = open,
            onDismissRequest = close,
            offset = DpOffset(0.dp, 8.dp),
        ) {
            // Passing this hands over the dropdown's scope, so the content function can place
            // items in the menu.
            startFromButtonContent(theme, onOpenChange, this)
        }
    }
}

/**
 * Plain, non-clickable label with 6 dp padding and 12 sp text in the theme's secondary colour.
 */
@Composable
private fun StartFromHeading(text: String) {
    val theme = LocalTheme.current
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
        color = theme.textColorSecondary,
        fontSize = 12.sp,
    )
}
