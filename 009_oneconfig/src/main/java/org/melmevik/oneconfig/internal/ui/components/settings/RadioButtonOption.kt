/*
 * Renders a config property as a segmented radio control. RadioButtonOption resolves labels either
 * from the property's enum type or from the data's option list, keeps the selected index in
 * remembered state, and writes the chosen enum constant or index back to the property. Radio lays
 * the options out in a row and records each option's width and the row's height through
 * onSizeChanged. It then uses those measurements to animate an accent-coloured indicator behind
 * the selected option. The indicator is drawn only after the selected option has a measured width,
 * so it first appears after a layout pass.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.RadioButtonOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.ReducedMotion
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.concentric

private val RadioPadding = 3.dp
/**
 * With the 3dp padding added above and below, items of this minimum height fill the full
 * optionControlHeight.
 */
private val RadioItemMinHeight = optionControlHeight - RadioPadding * 2
private val RadioShape: Shape
    @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
private val RadioItemShape: Shape
    @Composable get() = RadioShape.concentric(RadioPadding)

@Composable
fun RadioButtonOption(data: RadioButtonOptionData) {
    // An enum constant declared with a body has an anonymous subclass whose isEnum is false, so
    // the superclass is checked as a fallback.
    val enumClass = data.prop.type.takeIf { it.isEnum } ?: data.prop.type.superclass?.takeIf { it.isEnum }
    // enumConstants come back in declaration order, so each entry's list index equals its ordinal,
    // which the initial selection relies on.
    val entries = if (enumClass != null) enumClass.enumConstants.toList() else emptyList()
    // Labels are matched to constants by position and fall back to the constant name when options
    // is null or too short. For example, options ["Low"] with constants A and B gives ["Low",
    // "B"].
    val options = if (enumClass != null) {
        entries.mapIndexed { index, value ->
            data.options?.getOrNull(index) ?: (value as Enum<*>).name
        }
    } else {
        data.options.orEmpty()
    }
    val initialValue = shown(data.prop)
    // Keyed on the property, so the index is rebuilt only when a different property is shown. An
    // enum value starts at its ordinal, an Int at its own value, and anything else at 0.
    var selectedIdx by remember(data.prop) {
        mutableStateOf(
            when (initialValue) {
                is Enum<*> -> initialValue.ordinal
                is Int -> initialValue
                else -> 0
            }
        )
    }
    Radio(
        options = options,
        selected = selectedIdx,
        modifier = Modifier.widthIn(max = LocalOptionWidth.current),
        onSelect = { index ->
            selectedIdx = index
            if (enumClass != null) {
                // For enums the stored value is the constant at that index, not the index itself.
                @Suppress("UNCHECKED_CAST")
                (data.prop as Property<Any>).set(entries[index])
            } else {
                @Suppress("UNCHECKED_CAST")
                (data.prop as Property<Any>).set(index)
            }
        }
    )
}

@Composable
fun Radio(
    options: List<Any?>,
    selected: Int,
    modifier: Modifier = Modifier,
    fillWidth: Boolean = false,
    icons: List<String>? = null,
    onSelect: (Int) -> Unit,
) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    val widthModifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier
    val optionCount = options.size
    // Rebuild per-option measurement state when option count changes.
    val optionWidths = remember(optionCount) { Array(optionCount) { mutableIntStateOf(0) } }
    // Holds the measured row height so the indicator can match the tallest option.
    val rowHeightPx = remember(optionCount) { mutableIntStateOf(0) }

    Box(
        modifier = modifier
            .then(widthModifier)
            .liquidGlass(RadioShape)
            .border(1.dp, theme.borderColor, RadioShape)
            .clip(RadioShape)
            .background(theme.componentBackground)
    ) {
        Box(modifier = widthModifier.padding(RadioPadding)) {
            // This skips the indicator when selected is out of range, for example -1 or a stale
            // index after the options shrink, or when that option has not been measured yet.
            if (selected in optionWidths.indices && optionWidths[selected].intValue > 0) {
                // The animated values are read inside `layout`, so each animation frame
                // only re-runs measurement and placement of the indicator.
                val offsetAnimation = animateDpAsState(
                    with(density) { optionWidths.take(selected).sumOf { it.intValue }.toDp() },
                    ReducedMotion.spec(spring())
                )
                val widthAnimation = animateDpAsState(
                    with(density) { optionWidths[selected].intValue.toDp() },
                    ReducedMotion.spec(spring())
                )
                val heightAnimation = animateDpAsState(
                    with(density) { rowHeightPx.intValue.toDp() }.coerceAtLeast(RadioItemMinHeight),
                    ReducedMotion.spec(spring())
                )

                Box(
                    modifier = Modifier
                        .layout { measurable, _ ->
                            val width = widthAnimation.value.roundToPx()
                            val height = heightAnimation.value.roundToPx()
                            val placeable = measurable.measure(Constraints.fixed(width, height))
                            layout(width, height) {
                                // Only x moves. The Row comes later in the same Box, so it is
                                // drawn on top of the indicator.
                                placeable.place(offsetAnimation.value.roundToPx(), 0)
                            }
                        }
                        .clip(RadioItemShape)
                        .background(accent)
                )
            }
            Row(
                modifier = widthModifier.onSizeChanged { size -> rowHeightPx.intValue = size.height },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each option has its own interaction source, so hover is tracked per item.
                options.forEachIndexed { i, option ->
                    val interactionSource = rememberInteractionSource()
                    val hovered by interactionSource.collectIsHoveredAsState()
                    val isSelected = i == selected
                    // The selected option and the hovered option use the primary text colour, and
                    // the rest use the secondary colour.
                    val color = animateColorAsState(
                        if (isSelected || hovered) theme.textColor else theme.textColorSecondary
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f, fillWidth)
                            .onSizeChanged { size -> optionWidths[i].intValue = size.width }
                            .onClick(interactionSource) { onSelect(i) }
                            .hoverable(interactionSource)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .heightIn(min = RadioItemMinHeight)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            val icon = icons?.getOrNull(i)
                            if (icon != null) {
                                Icon(
                                    icon,
                                    modifier = Modifier.size(16.dp),
                                    tint = { color.value }
                                )
                            }
                            // A null option leaves an icon-only item, or an empty one if there is
                            // no icon either.
                            if (option != null) {
                                Text(
                                    option,
                                    color = Color.Unspecified,
                                    fontSize = 12.sp,
                                    colorProducer = { color.value }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
