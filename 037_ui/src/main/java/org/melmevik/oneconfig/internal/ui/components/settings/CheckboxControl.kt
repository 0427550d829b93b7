/*
 * Draws a themed checkbox whose checked value is owned entirely by the caller. CheckboxIndicator
 * keeps no checked state of its own and only reports clicks through a parameterless callback.
 * CheckboxControl places an "On"/"Off" label beside it and turns each click into onCheckedChange
 * with the negated value, so the box only changes once the caller passes the new value back in.
 * Colours come from the current theme and accent, and they animate whenever the checked or hover
 * state changes.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * A checkbox toggle indicator.
 */
@Composable
fun CheckboxIndicator(
    checked: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier
) {
    val theme = localTheme.current
    // The same interaction source is handed to onClick below, and isHovered is collected from it.
    val interactionSource = rememberInteractionSource()
    val isHovered by interactionSource.collectIsHoveredAsState()

    val bgColor by animateColorAsState(
        if (checked) accent else theme.componentBackground
    )
    // Checked wins over hover: checked gives accent, unchecked and hovered gives
    // textColorSecondary, and anything else gives borderColor.
    val borderColor by animateColorAsState(
        if (checked) accent else if (isHovered) theme.textColorSecondary else theme.borderColor
    )

    // Clipping comes before background so the fill follows checkBoxShape; the border is drawn with
    // the same shape.
    Box(
        modifier
            .size(24.dp)
            .clip(theme.checkBoxShape)
            .background(bgColor)
            .border(1.5.dp, borderColor, theme.checkBoxShape)
            .onClick(interactionSource, onToggle)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center
    ) {
        // The 26dp icon is wider than the 24dp box, so its edges are cut by the clip above.
        AnimatedVisibility(checked, enter = fadeIn(), exit = fadeOut()) {
            Icon("tick", theme.textColor, Modifier.size(26.dp))
        }
    }
}

/**
 * Checkbox with an "On"/"Off" label and toggle indicator. Clicking the indicator toggles the value.
 */
@Composable
fun CheckboxControl(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the indicator has a click handler, so clicking the label does nothing.
        Text(
            text = if (checked) "On" else "Off",
            color = localTheme.current.textColorSecondary,
            fontSize = 12.sp
        )
        // Keying remember on checked rebuilds the lambda when the value flips; without it a stale
        // checked would resend the same value.
        CheckboxIndicator(
            checked,
            remember(onCheckedChange, checked) { { onCheckedChange(!checked) } }
        )
    }
}
