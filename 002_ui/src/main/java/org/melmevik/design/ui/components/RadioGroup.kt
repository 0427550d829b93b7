package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.theme.PolyTheme

/** Diameter of a radio's ring. */
private val RADIO_SIZE = 16.dp

/** Diameter of the selected radio's dot. */
private val RADIO_DOT_SIZE = 8.dp

/**
 * The index an arrow, Home or End key moves focus to among [count] choices, or null for other
 * keys. Movement wraps around.
 */
internal fun choiceKeyTarget(event: KeyEvent, current: Int, count: Int): Int? {
    if (event.type != KeyEventType.KeyDown || count == 0) return null
    val from = current.coerceAtLeast(0)
    return when (event.key) {
        Key.DirectionDown, Key.DirectionRight -> (from + 1).mod(count)
        Key.DirectionUp, Key.DirectionLeft -> (from - 1).mod(count)
        Key.MoveHome -> 0
        Key.MoveEnd -> count - 1
        else -> null
    }
}

/**
 * A group of radio choices over [options], with [selected] marked. Arrow keys move between the
 * choices; with [TabActivation.Automatic] (the default, also for null) moving selects, with
 * [TabActivation.Manual] Space or Enter does.
 *
 * @param label the text of an option; null draws no text.
 * @param orientation stacks the choices vertically or horizontally; null lets them wrap.
 * @param styledLabel a styled label drawn instead of [label].
 * @param fillWidth stretches each choice across the group's width (vertical groups).
 * @param shape the shape of a choice's hover highlight and focus ring; null uses the field shape.
 * @param icon an optional icon name shown before an option's label.
 */
@OptIn(ExperimentalLayoutApi::class)
@ExperimentalDesignUiApi
@Composable
fun <T> RadioGroup(
    selected: T,
    options: List<T>,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    label: ((T) -> String)? = { it.toString() },
    orientation: Orientation? = Orientation.Vertical,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    styledLabel: ((T) -> AnnotatedString)? = null,
    fillWidth: Boolean = false,
    shape: Shape? = PolyTheme.current.shapes.field,
    icon: ((T) -> String?)? = null,
    activation: TabActivation? = TabActivation.Automatic,
) {
    val theme = PolyTheme.current
    val focus = remember(options.size) { ChoiceFocus(options.size) }
    val manual = activation == TabActivation.Manual
    val groupModifier = modifier
        .selectableGroup()
        .alpha(if (enabled) 1f else theme.disabledAlpha)
        .onPreviewKeyEvent { event ->
            if (!enabled) return@onPreviewKeyEvent false
            val target = choiceKeyTarget(event, focus.focused.takeIf { it >= 0 } ?: options.indexOf(selected), options.size)
                ?: return@onPreviewKeyEvent false
            runCatching { focus.requesters[target].requestFocus() }
            if (!manual) onSelect(options[target])
            true
        }
    val items: @Composable () -> Unit = {
        options.forEachIndexed { index, option ->
            RadioChoice(
                text = label?.invoke(option),
                styled = styledLabel?.invoke(option),
                icon = icon?.invoke(option),
                selected = option == selected,
                enabled = enabled,
                shape = shape ?: theme.shapes.field,
                // Only the first choice shares the caller's source, so hover reads stay per choice.
                interactionSource = if (index == 0) interactionSource else null,
                modifier = Modifier
                    .then(if (fillWidth && orientation == Orientation.Vertical) Modifier.fillMaxWidth() else Modifier)
                    .focusRequester(focus.requesters[index])
                    .onFocusChanged {
                        if (it.isFocused) focus.focused = index else if (focus.focused == index) focus.focused = -1
                    },
                onClick = { onSelect(option) },
            )
        }
    }
    when (orientation) {
        Orientation.Vertical -> Column(groupModifier, verticalArrangement = Arrangement.spacedBy(2.dp)) { items() }
        Orientation.Horizontal -> Row(groupModifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { items() }
        null -> FlowRow(groupModifier, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) { items() }
    }
}

/** One radio choice: the ring, an optional icon and the label. */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
private fun RadioChoice(
    text: String?,
    styled: AnnotatedString?,
    icon: String?,
    selected: Boolean,
    enabled: Boolean,
    shape: Shape,
    interactionSource: MutableInteractionSource?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val theme = PolyTheme.current
    val accent = PolyTheme.accent
    Row(
        modifier = modifier
            .heightIn(min = ControlSize.Compact.height)
            .control(
                label = text ?: styled?.text,
                onClick = onClick,
                role = A11yRole.RadioButton,
                enabled = enabled,
                selected = selected,
                shape = shape,
                interactionSource = interactionSource,
                recipe = ControlDefaults.Item,
            )
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(RADIO_SIZE)
                .border(if (selected) 2.dp else 1.dp, if (selected) accent else theme.borderColor, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) Box(Modifier.size(RADIO_DOT_SIZE).background(accent, CircleShape))
        }
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = theme.textColor)
        when {
            styled != null -> Text(styled, color = theme.textColor, style = theme.typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
            text != null -> Text(text, color = theme.textColor, style = theme.typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
