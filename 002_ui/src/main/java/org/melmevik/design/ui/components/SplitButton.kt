package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion

/**
 * A split button: a primary action segment joined to a dropdown segment that reveals [menu].
 *
 * The two segments share one edge and read as a single control. The action segment stretches to
 * fill the remaining space when [fillWidth] is `true`.
 */
@ExperimentalDesignUiApi
@Composable
fun SplitButton(
    text: String,
    onClick: () -> Unit,
    menu: List<MenuEntry>,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Primary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    icon: String? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    // Keyed on enabled, so it runs only when that flag changes; disabling the button closes an
    // open menu instead of leaving it over a control that can no longer toggle it.
    LaunchedEffect(enabled) { if (!enabled) expanded = false }

    val trigger = rememberPopupTrigger()
    // Both segments start from the button shape; the edges where they meet are squared off.
    val outerShape = ButtonDefaults.shape
    // Applied to both the Box and the Row: without it on the Row, weight(1f) on the action segment
    // would have no extra width to take.
    val widthMod = if (fillWidth) Modifier.fillMaxWidth() else Modifier

    Box(modifier.then(widthMod)) {
        // Intrinsic height lets both segments fill to the same height.
        Row(
            Modifier.height(IntrinsicSize.Min).then(widthMod),
            horizontalArrangement = Arrangement.spacedBy(SplitButtonDefaults.divider),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight is added only when filling, otherwise the segment keeps its content width.
            SegmentTextButton(
                text = text,
                onClick = onClick,
                modifier = Modifier
                    .fillMaxHeight()
                    .then(if (fillWidth) Modifier.weight(1f) else Modifier),
                style = style,
                size = size,
                enabled = enabled,
                shape = outerShape.withSquareEdge(start = false),
                icon = icon,
            )

            SplitChevron(
                expanded = expanded,
                onToggle = { expanded = !expanded },
                style = style,
                size = size,
                enabled = enabled,
                shape = outerShape.withSquareEdge(start = true),
                modifier = Modifier.popupTrigger(trigger),
            )
        }

        // The menu is anchored to the chevron through the shared trigger.
        TriggeredDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
            entries = menu,
            trigger = trigger,
            placement = Placement.BelowEnd,
        )
    }
}

/** Squares off the inner edge of a rounded shape so two buttons join into one control. */
private fun Shape.withSquareEdge(start: Boolean): Shape {
    // Shapes without corner sizes are returned unchanged, so both segments keep the full shape and
    // the join is not squared.
    if (this !is CornerBasedShape) return this
    val square = CornerSize(0)
    // start/end corners follow layout direction, so in right-to-left layouts the squared edges
    // mirror with the row.
    return if (start) copy(topStart = square, bottomStart = square)
    else copy(topEnd = square, bottomEnd = square)
}

/** The trailing chevron segment, which toggles the dropdown and rotates its arrow on open. */
@Composable
private fun SplitChevron(
    expanded: Boolean,
    onToggle: () -> Unit,
    style: ControlStyle,
    size: ControlSize,
    enabled: Boolean,
    shape: Shape,
    modifier: Modifier,
) {
    // One source is shared by the frame and the control, so the frame reflects presses and hover
    // received by the clickable.
    val interactionSource = remember { MutableInteractionSource() }
    // 180° while closed flips the "up" icon to point down; it turns back to 0° when open.
    val rotation by Motion.animateFloatAsState(
        target = if (expanded) 0f else 180f,
        label = "splitChevron",
    )
    val label = localized("oneconfig.ui.splitbutton.more", "More options")
    // The minimum height comes from the size metrics, and fillMaxHeight matches the action segment
    // inside the intrinsic-height row.
    Row(
        modifier = modifier
            .heightIn(ControlDefaults.metrics(size).height)
            .fillMaxHeight()
            .buttonFrame(
                style = style,
                shape = shape,
                enabled = enabled,
                active = expanded,
                glass = true,
                source = interactionSource,
            )
            .control(
                label = label,
                onClick = onToggle,
                enabled = enabled,
                selected = expanded,
                shape = shape,
                indication = buttonIndication(style) != null,
                interactionSource = interactionSource,
                recipe = buttonIndication(style),
            )
            .padding(horizontal = SplitButtonDefaults.chevronPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No description here, since the control already carries the label and it would otherwise
        // be read twice.
        Icon(
            name = "up",
            contentDescription = null,
            modifier = Modifier
                .size(ButtonDefaults.iconSize(size))
                .graphicsLayer { rotationZ = rotation },
            tint = ButtonDefaults.contentColor(style),
        )
    }
}
