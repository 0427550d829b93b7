/*
 * Provides themed Compose controls: icon buttons with a tooltip, a checkbox-style toggle row, and
 * a tab strip. Each control reads colors and shapes from OneConfigTheme, tracks hover through a
 * remembered MutableInteractionSource, and animates its fill and border from hover and selection.
 * All of them use the same modifier order: clip, background, border, hoverable, a11y, onClick,
 * then the hand pointer icon. The IconButton overloads chain into one another, ending in the
 * slot-based form. The caller owns checked and selected state, and the controls only report
 * changes through their callbacks.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.a11y
import org.melmevik.oneconfig.api.ui.v1.a11y.isKeyboardMode
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Every IconButton is a fixed square of this side.
 */
private val ICON_BUTTON_SIZE = 34.dp
/**
 * ToggleRow and TabButton share this minimum height so that rows and tabs line up, though wrapped
 * content can make them taller.
 */
private val TOGGLE_HEIGHT = 38.dp
/**
 * Side of the check box inside ToggleRow; the check mark canvas inside it is 12dp.
 */
private val CHECK_SIZE = 20.dp

@ExperimentalOneConfigUiApi
@Composable
fun IconButton(iconName: String, tooltip: String?, modifier: Modifier, onClick: () -> Unit) {
    // Applies the defaults: no separate label, no background, the theme text color as tint, and
    // the tooltip below and at the start.
    IconButton(iconName, tooltip, null, modifier, null, OneConfigTheme.current.textColor, TooltipPlacement.BelowStart, onClick)
}

/**
 * [iconName] is the icon passed to [Icon]. [tooltip], when non-null, shows a hover popup and,
 * without a [label], also serves as the accessible name. [background] fills the button; `null`
 * keeps it transparent.
 */
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    iconName: String,
    tooltip: String?,
    label: String?,
    modifier: Modifier,
    background: Color?,
    tint: Color,
    placement: TooltipPlacement,
    onClick: () -> Unit,
) {
    // Wraps the named icon as a 16dp glyph and passes everything else to the slot-based overload.
    IconButton(tooltip, label, modifier, background, placement, onClick) {
        Icon(iconName, tint, Modifier.size(16.dp))
    }
}

/**
 * Slot-based form: the glyph is drawn centered in the button, and the tooltip is rendered inside
 * the same Box.
 */
@ExperimentalOneConfigUiApi
@Composable
fun IconButton(
    tooltip: String?,
    label: String?,
    modifier: Modifier,
    background: Color?,
    placement: TooltipPlacement,
    onClick: () -> Unit,
    glyph: @Composable () -> Unit,
) {
    val theme = OneConfigTheme.current
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // Focus only surfaces the tooltip in keyboard mode; mouse hover already does.
    var focused by remember { mutableStateOf(false) }
    // Read on each composition, so the tooltip rule below follows mode changes.
    val keyboard = isKeyboardMode()
    // A null background animates to transparent, so switching a background on or off fades instead
    // of jumping.
    val fill by animateColorAsState(background ?: Color.Transparent)
    // The hairline border is fully transparent at rest and fades in on hover.
    val borderColor by animateColorAsState(
        theme.borderColor.copy(alpha = if (hovered) theme.borderColor.alpha else 0f),
    )
    val shape = theme.buttonShape
    // Clip comes before background and border so both follow the theme shape. The a11y name falls
    // back to the tooltip when there is no label. hoverable and onClick share one interaction
    // source.
    Box(
        modifier = modifier
            .size(ICON_BUTTON_SIZE)
            .clip(shape)
            .background(fill, shape)
            .border(1.dp, borderColor, shape)
            .hoverable(interactionSource)
            .onFocusChanged { focused = it.isFocused }
            .a11y(label ?: tooltip, A11yRole.Button, null, null, shape, true)
            .onClick(interactionSource, onClick)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        glyph()
        // With the mouse over the button, the tooltip shows. When focus arrives by Tab in keyboard
        // mode, it also shows. When focus arrives outside keyboard mode, with no hover, it stays
        // hidden.
        if (tooltip != null && (hovered || (focused && keyboard))) {
            TooltipPopup(tooltip, placement)
        }
    }
}

/**
 * Checkbox-like row: the whole row is the click target and is exposed with the Checkbox role and
 * the given checked value, and onToggle only notifies the caller.
 */
@ExperimentalOneConfigUiApi
@Composable
fun ToggleRow(label: String, checked: Boolean, modifier: Modifier, onToggle: () -> Unit) {
    val theme = OneConfigTheme.current
    val accent = OneConfigTheme.accent
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // On hover, the row border changes from the theme border color to the secondary text color.
    val borderColor by animateColorAsState(
        if (hovered) theme.textColorSecondary else theme.borderColor,
    )
    val shape = theme.buttonShape
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TOGGLE_HEIGHT)
            .clip(shape)
            .background(theme.componentBackground, shape)
            .border(1.dp, borderColor, shape)
            .hoverable(interactionSource)
            .a11y(label, A11yRole.Checkbox, null, checked, shape, true)
            .onClick(interactionSource, onToggle)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the label take all the width the box does not use. With unlimited lines
        // and clipping, long labels wrap and make the row taller than its minimum instead of being
        // cut short.
        Text(
            label,
            Modifier.weight(1f),
            theme.textColor,
            14.sp,
            null,
            BaselineShift.None,
            FontWeight.Normal,
            TextAlign.Start,
            Int.MAX_VALUE,
            TextOverflow.Clip,
        )
        // Filled with the accent when checked, otherwise it blends into the row background.
        val boxColor by animateColorAsState(
            if (checked) accent else theme.componentBackground,
        )
        // The off-state stroke follows the control border on hover so the box tracks its row.
        val boxBorderColor by animateColorAsState(
            if (checked) accent else if (hovered) theme.textColorSecondary else theme.borderColor,
        )
        Box(
            modifier = Modifier
                .size(CHECK_SIZE)
                .clip(theme.checkBoxShape)
                .background(boxColor, theme.checkBoxShape)
                .border(1.5.dp, boxBorderColor, theme.checkBoxShape),
            contentAlignment = Alignment.Center,
        ) {
            // Only the mark fades in and out; the box colors animate separately above.
            AnimatedVisibility(
                visible = checked,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                val markColor = theme.accentTextColor
                // Check mark drawn relative to the canvas size.
                Canvas(modifier = Modifier.size(12.dp)) {
                    // Points are fractions of the canvas size, so the mark scales with the canvas.
                    // At 12px it runs from (2.4, 6.24) through (5.04, 8.64) to (9.6, 3.6), with a
                    // stroke 1.92px wide.
                    val w = size.width
                    val h = size.height
                    val path = Path().apply {
                        moveTo(w * 0.20f, h * 0.52f)
                        lineTo(w * 0.42f, h * 0.72f)
                        lineTo(w * 0.80f, h * 0.30f)
                    }
                    drawPath(path, markColor, style = Stroke(width = w * 0.16f, cap = StrokeCap.Round))
                }
            }
        }
    }
}

/**
 * A generic tab strip over [tabs]: equally weighted buttons, the [selected] one filled with the
 * accent.
 */
@ExperimentalOneConfigUiApi
@Composable
fun <T> TabRow(tabs: List<TabItem<T>>, selected: T, modifier: Modifier, onSelect: (T) -> Unit) {
    // The weighted children split the width equally after the 8dp gaps; an empty list gives an
    // empty row.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is by equality on the values. If selected equals no value, no tab is
        // highlighted; if several tabs share that value, all of them are highlighted.
        tabs.forEach { item ->
            val isSelected = item.value == selected
            TabButton(
                label = item.label,
                selected = isSelected,
                modifier = Modifier.weight(1f),
                onClick = { onSelect(item.value) },
            )
        }
    }
}

/**
 * Single tab: it is exposed with the Tab role, and its selected flag takes the a11y slot where
 * ToggleRow passes checked.
 */
@Composable
private fun TabButton(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val theme = OneConfigTheme.current
    val accent = OneConfigTheme.accent
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val fill by animateColorAsState(
        if (selected) accent else theme.componentBackground,
    )
    val borderColor by animateColorAsState(
        if (selected) accent else if (hovered) theme.textColorSecondary else theme.borderColor,
    )
    val shape = theme.buttonShape
    // A selected tab keeps the accent border even on hover; only unselected tabs react to the
    // pointer.
    Box(
        modifier = modifier
            .heightIn(min = TOGGLE_HEIGHT)
            .clip(shape)
            .background(fill, shape)
            .border(1.dp, borderColor, shape)
            .hoverable(interactionSource)
            .a11y(label, A11yRole.Tab, selected, null, shape, true)
            .onClick(interactionSource, onClick)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When selected, the text uses the accent text color so it stays readable on the accent
        // fill.
        val content = if (selected) theme.accentTextColor else theme.textColor
        // Each tab has a fixed share of the width, so the label stays on one line and is cut with
        // an ellipsis instead of wrapping.
        Text(
            label,
            Modifier,
            content,
            14.sp,
            null,
            BaselineShift.None,
            FontWeight.Normal,
            TextAlign.Center,
            1,
            TextOverflow.Ellipsis,
        )
    }
}
