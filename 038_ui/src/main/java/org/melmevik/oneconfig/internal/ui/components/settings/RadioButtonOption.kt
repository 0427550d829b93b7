/*
 * Renders a segmented single-choice selector bound to a config property, writing back either an
 * enum constant or an int index when an option is clicked. Labels come from the property's enum
 * constants, overridden by any supplied option names at the same index, or else from the data's
 * option list. Each option records its measured width, and the row records its height, in
 * remembered state. Those measurements place a spring-animated accent box behind the row, starting
 * at the summed widths of the options before the selected one.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.RadioButtonOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.concentric

/**
 * Insets the options from the outer border, and the item shape is derived from the outer shape
 * using this same padding.
 */
private val RadioPadding = 3.dp
private val RadioItemMinHeight = 32.dp

private val RadioShape: Shape @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
private val RadioItemShape: Shape @Composable get() = RadioShape.concentric(RadioPadding)

@Composable
fun RadioButtonOption(data: RadioButtonOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current

    // Enum support: use the property's enum type (or its enum superclass) when there is one
    val enumClass = if (data.prop.type.isEnum) data.prop.type else data.prop.type.superclass?.takeIf { it.isEnum }
    // Constants come in ordinal order, so list index i is ordinal i, both for the initial
    // selection and for the value set on click.
    val enumValues = if (enumClass != null) enumClass.enumConstants.toList() else emptyList()

    val options = if (enumClass != null) {
        // A supplied label wins at its index, and missing or null entries fall back to the
        // constant name. For example, options ["Low"] with constants A and B gives ["Low", "B"],
        // and extra supplied labels are ignored.
        enumValues.mapIndexed { index, value -> data.options?.getOrNull(index) ?: (value as Enum<*>).name }
    } else {
        data.options ?: emptyList()
    }

    // Initial selection from an enum value or an int index
    val init = data.prop.get()
    // Keyed on the property, so a different property resets the selection, while new values from
    // the same property are not picked up here. An Int is taken as-is without a range check.
    val selectedIndexState = remember(data.prop) {
        mutableStateOf(when (init) {
            is Enum<*> -> init.ordinal
            is Int -> init
            else -> 0
        })
    }
    var selectedIndex by selectedIndexState

    // One width slot per option, rebuilt when the option count changes. A value of zero means the
    // option has not been measured yet.
    val optionWidths = remember(options.size) { Array(options.size) { mutableIntStateOf(0) } }
    var rowHeight by remember(options.size) { mutableIntStateOf(0) }

    Box(
        Modifier.widthIn(max = LocalOptionWidth.current)
            .border(1.dp, theme.borderColor, RadioShape)
            .clip(RadioShape)
            .background(theme.componentBackground),
    ) {
        Box(Modifier.padding(RadioPadding)) {
            // Draw the selection indicator behind the selected option
            if (selectedIndex in optionWidths.indices && optionWidths[selectedIndex].intValue > 0) {
                val offset by animateDpAsState(
                    with(density) {
                        // The x position is the sum of the preceding widths in pixels. For
                        // example, widths 60, 80 and 70 with index 2 give 140 px before conversion
                        // to dp.
                        optionWidths.take(selectedIndex).fold(0) { acc, state -> acc + state.intValue }.toDp()
                    },
                    animationSpec = spring(),
                )
                val width by animateDpAsState(
                    with(density) { optionWidths[selectedIndex].intValue.toDp() },
                    animationSpec = spring(),
                )
                // Never shorter than the minimum item height, even before the row has been
                // measured.
                val height by animateDpAsState(
                    with(density) { rowHeight.toDp().coerceAtLeast(RadioItemMinHeight) },
                    animationSpec = spring(),
                )

                Box(
                    Modifier.height(height)
                        .width(width)
                        .offset {
                            // The offset is read inside the layout-phase lambda, so animation
                            // frames reposition the box without recomposing it.
                            IntOffset(offset.roundToPx(), 0)
                        }
                        .clip(RadioItemShape)
                        .background(accent),
                )
            }

            Row(
                Modifier.onSizeChanged {
                    rowHeight = it.height
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                options.forEachIndexed { index, mode ->
                    val interactionSource = rememberInteractionSource()
                    val hovered by interactionSource.collectIsHoveredAsState()
                    val selected = index == selectedIndex
                    val textColor by animateColorAsState(if (selected || hovered) theme.textColor else theme.textColorSecondary)

                    // onSizeChanged precedes the padding, so each recorded width includes the 8 dp
                    // side padding and the indicator covers the whole padded cell.
                    Box(
                        Modifier.weight(1f, false)
                            .onSizeChanged {
                                optionWidths[index].intValue = it.width
                            }
                            .onClick(interactionSource) {
                                // Local state updates first so the indicator moves at once, then
                                // the property receives the enum constant or the plain index,
                                // matching how the labels were built.
                                selectedIndex = index
                                if (enumClass != null) (data.prop as Property<Any>).set(enumValues[index]) else (data.prop as Property<Any>).set(index)
                            }
                            .hoverable(interactionSource)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .heightIn(min = RadioItemMinHeight)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Text turns to the primary colour when selected or hovered and animates
                        // between the two colours.
                        Text(mode, fontSize = 12.sp, color = textColor)
                    }
                }
            }
        }
    }
}
