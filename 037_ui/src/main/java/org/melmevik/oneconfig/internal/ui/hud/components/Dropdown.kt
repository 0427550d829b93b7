/*
 * Renders a labeled dropdown picker for an enum type that lists every constant of that enum in a
 * popup menu. Dropdown keeps only the open/closed flag in local state. The chosen value comes in
 * from the caller, and each change goes back out through onValueChange, so the caller must store
 * it and pass it back for the field to update. Clicking the field toggles the menu, picking a
 * DropdownItem reports that constant and closes the menu, and dismissing the menu only closes it.
 */
package org.melmevik.oneconfig.internal.ui.hud.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.dropdown.SimpleDropdownMenu
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Inline with a reified type parameter so that enumValues<E>() can list the constants at runtime.
 * onValueChange is noinline because it is captured inside item lambdas rather than called
 * directly.
 */
@Composable
internal inline fun <reified E : Enum<E>> Dropdown(
    label: String,
    value: E,
    noinline onValueChange: (E) -> Unit,
    width: Dp = 175.dp,
) {
    // Single flag for whether the menu is open: the chevron, text color and menu read it, while
    // the field click, dismissal and item selection write it.
    val expanded = remember { mutableStateOf(false) }
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // The chevron icon is drawn unrotated while the menu is open and turned 180 degrees while it
    // is closed, animating between the two.
    val chevronRotation by animateFloatAsState(if (expanded.value) 0f else 180f)
    // Text keeps the secondary color only when the field is neither hovered nor open; either
    // condition switches it to the primary text color.
    val textColor by animateColorAsState(
        if (!isHovered && !expanded.value) LocalTheme.current.textColorSecondary
        else LocalTheme.current.textColor
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = label, fontSize = 14.sp, color = LocalTheme.current.textColor)
        Box {
            // Color(Int) with six hex digits has zero alpha, so copy(alpha = 1f) is what makes the
            // fill opaque. The toggle lambda is remembered without keys, which works because it
            // always captures the same remembered expanded state.
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .width(width)
                .height(34.dp)
                .background(Color(0x192126).copy(alpha = 1f), RoundedCornerShape(8.dp))
                .border(1.dp, LocalTheme.current.borderColor, RoundedCornerShape(8.dp))
                .onClick(interactionSource, remember { { expanded.value = !expanded.value } })
                .pointerHoverIcon(PointerIcon.Hand)
            ) {
                // Shows the raw constant name, not a formatted label.
                Text(
                    text = value.name,
                    fontSize = 12.sp,
                    color = textColor,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 12.dp)
                )
                Icon("up", textColor, Modifier.padding(end = 12.dp).size(12.dp).rotate(chevronRotation))
            }

            // Dismissal only closes the menu and never reports a value.
            val onDismiss: () -> Unit = remember {{ expanded.value = false }}
            SimpleDropdownMenu(expanded.value, onDismiss, false, Modifier
                .background(Color(0xFF101B1F), RoundedCornerShape(8.dp))
                .border(1.dp, LocalTheme.current.borderColor, RoundedCornerShape(8.dp)), DpOffset(0.dp, 10.dp)) {
                Column(Modifier.padding(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each item is marked selected by equality with the current value. Choosing
                    // one reports it first and then closes the menu. An enum with no constants
                    // produces an empty menu.
                    enumValues<E>().forEach { DropdownItem(it, it == value, { onValueChange(it); expanded.value = false }, width) }
                }
            }
        }
    }
}

@Composable
internal fun <E : Enum<E>> DropdownItem(e: E, selected: Boolean, onClick: () -> Unit, width: Dp) {
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Selection wins over hover, so a selected row keeps the accent color even while hovered.
    // Unselected, unhovered rows use the same color with zero alpha, so the fade only changes
    // transparency.
    val backgroundColor by animateColorAsState(
        if (selected) accent
        else if (isHovered) Color(0x192126).copy(alpha = 1f)
        else Color(0x192126).copy(alpha = 0f)
    )
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
        .width(width)
        .height(32.dp)
        .background(backgroundColor, RoundedCornerShape(6.dp))
        .onClick(interactionSource, onClick)
        .hoverable(interactionSource)
        .pointerHoverIcon(PointerIcon.Hand)
    ) {
        Text(
            text = e.name,
            fontSize = 12.sp,
            color = LocalTheme.current.textColor,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(start = 12.dp)
        )
    }
}
