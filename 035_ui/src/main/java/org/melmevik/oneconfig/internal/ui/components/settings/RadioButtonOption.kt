/*
 * Renders a segmented radio selector for a config property whose value is either an enum constant
 * or an Int index. Labels come from the data's options list, falling back to enum constant names.
 * The selected index starts from the property's current value and is held in Compose state keyed
 * to the property. Each option writes its measured pixel width into a shared array, and an accent
 * indicator behind the row animates its offset and width from those measurements. A click updates
 * the local index, then writes back to the property: the enum constant when an enum class was
 * resolved, otherwise the raw index.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.RadioButtonOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent

/**
 * Both getters read the theme's side bar navigation entry shape, so the outer frame and the
 * sliding indicator share one corner style.
 */
private val radioShape: Shape
    @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
private val radioItemShape: Shape
    @Composable get() = LocalTheme.current.sideBarNavigationEntryShape

@Suppress("UNCHECKED_CAST")
@Composable
fun RadioButtonOption(data: RadioButtonOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    // Checks the superclass too, because an enum constant with its own body has an anonymous
    // subclass type whose superclass is the enum.
    val enumClass = run {
        if (data.prop.type.isEnum) data.prop.type
        else if (data.prop.type.superclass?.isEnum == true) data.prop.type.superclass
        else null
    }
    val enumConstants = enumClass?.enumConstants?.toList() ?: emptyList()
    // For enums there is one label per constant, and an options entry at the same index overrides
    // the constant name; with options ["Low"] and constants A, B the labels are ["Low", "B"].
    // Without an enum the options list is used as given, or nothing.
    val enumNames = enumClass?.let { enumConstants.mapIndexed { index, _ -> data.options?.getOrNull(index) ?: (enumConstants[index] as Enum<*>).name } } ?: (data.options ?: emptyList())
    val initialValue = data.prop.get()
    // An enum value maps to its ordinal, an Int to itself, and anything else to 0; a new property
    // resets the selection.
    var selectedIndex by remember(data.prop) { mutableStateOf(initialValue.let { if (it is Enum<*>) it.ordinal else (it as? Int) ?: 0 }) }

    // Holds one width slot per label, 0 until that option is measured, and rebuilt when the label
    // count changes. With widths [80, 60, 100] px and index 2, the start below is 140 px,
    // converted to dp.
    val optionWidths = remember(enumNames.size) { Array(enumNames.size) { mutableIntStateOf(0) } }
    // the indicator starts after the measured widths of all options before the selected one
    val indicatorStart = animateDpAsState(
        with(density) { optionWidths.take(selectedIndex).sumOf { it.intValue }.toDp() },
        spring()
    )
    // Uses the selected option's measured width; an index with no slot, such as an out-of-range
    // Int value, falls back to 146 px.
    val indicatorWidth = animateDpAsState(
        with(density) { optionWidths.getOrElse(selectedIndex) { mutableIntStateOf(146) }.intValue.toDp() },
        spring()
    )

    Box(
        Modifier
            .border(1.dp, theme.borderColor, radioShape)
            .clip(radioShape)
            .background(theme.componentBackground)
    ) {
        // The 3dp inset applies to both the indicator and the row, so an offset of 0 lines up with
        // the first option.
        Box(
            Modifier
                .padding(3.dp)
        ) {
            // Drawn before the Row so it sits beneath the labels, with the same 32dp height as
            // each option.
            Box(
                Modifier
                    .height(32.dp)
                    .width(indicatorWidth.value)
                    .offset {
                        // The animated start is read inside the offset lambda, during layout
                        // rather than composition.
                        IntOffset(
                            indicatorStart.value.roundToPx(),
                            0
                        )
                    }
                    .clip(radioItemShape)
                    .background(accent)
            )

            Row {
                enumNames.forEachIndexed { index, option ->
                    val interactionSource = rememberInteractionSource()
                    val isHovered by interactionSource.collectIsHoveredAsState()
                    val isSelected = index == selectedIndex
                    val textColor by animateColorAsState(
                        if (isSelected || isHovered) theme.textColor else theme.textColorSecondary,
                    )

                    Box(
                        Modifier
                            .onSizeChanged {
                                // onSizeChanged comes before padding in the chain, so the stored
                                // width includes the 16dp horizontal padding on both sides.
                                optionWidths[index].intValue = it.width
                            }
                            .onClick(interactionSource) {
                                // The local index changes first, so the indicator starts moving
                                // even before the property write.
                                selectedIndex = index
                                if (enumClass != null) {
                                    (data.prop as Property<Any>).set(enumConstants[index])
                                } else {
                                    (data.prop as Property<Any>).set(index)
                                }
                            }
                            .hoverable(interactionSource)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .height(32.dp)
                            .padding(horizontal = 16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            option,
                            color = textColor,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}
