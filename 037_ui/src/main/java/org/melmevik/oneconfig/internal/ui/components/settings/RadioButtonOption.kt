/*
 * Renders a horizontal segmented selector bound to a Property, whose value is either an enum
 * constant or an Int index. Labels come from the enum's constants, optionally renamed by
 * data.options, or from data.options alone. Each option records its measured pixel width into
 * per-index state. A highlight box behind the row is animated to the summed widths of the options
 * before the selected one, with the selected option's width and the row's height. A click updates
 * the local index and then writes the chosen constant or index back to the property.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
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
import org.melmevik.oneconfig.internal.ui.themes.concentric

/**
 * Outer container shape, shared with the theme's side bar navigation entries.
 */
@Composable
private fun getRadioShape() = LocalTheme.current.sideBarNavigationEntryShape

@Composable
private fun getRadioItemShape() = getRadioShape().concentric(RadioPadding)

@Composable
fun RadioButtonOption(data: RadioButtonOptionData) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    // The superclass check matches enum constants that have their own class bodies, since their
    // runtime class is a subclass of the enum.
    val enumType = when {
        data.prop.type.isEnum -> data.prop.type
        data.prop.type.superclass?.isEnum == true -> data.prop.type.superclass
        else -> null
    }
    val options = if (enumType != null) enumType.enumConstants.toList() else emptyList()
    // For enums, an entry of data.options at the same index overrides the constant's name: options
    // ["Low"] over constants A, B gives ["Low", "B"].
    val optionNames = enumType?.let { options.mapIndexed { index, next -> data.options?.getOrNull(index) ?: (next as Enum<*>).name } } ?: (data.options ?: emptyList())
    val initialSelection = data.prop.get()
    // Keyed on data.prop so a different property resets the selection; enum ordinals match
    // positions in enumConstants, and any other value type starts at 0.
    var selectedIdx by remember(data.prop) {
        mutableStateOf(
            when (initialSelection) {
                is Enum<*> -> (initialSelection).ordinal
                is Int -> initialSelection
                else -> 0
            }
        )
    }
    // Widths in pixels, one slot per option, recreated when the option count changes and 0 until
    // each option is first measured.
    val selectedIndicatorWidthIntermediate = remember(optionNames.size) { Array(optionNames.size) { mutableIntStateOf(0) } }
    var selectedIndicatorHeightIntermediate by remember(optionNames.size) { mutableIntStateOf(0) }
    // Widths 40, 60 and 50 px with selectedIdx 2 give an offset of 100 px.
    val selectedIndicatorX by animateDpAsState(with(density) { selectedIndicatorWidthIntermediate.take(selectedIdx).sumOf { it.intValue }.toDp() }, spring())
    // The fixed fallback applies when selectedIdx has no width slot, for example an Int property
    // holding an index past the last option.
    val selectedIndicatorWidth by animateDpAsState(with(density) { (selectedIndicatorWidthIntermediate.getOrNull(selectedIdx)?.intValue ?: 146).toDp() }, spring())
    // The height follows the measured row but never drops below RadioItemMinHeight.
    val selectedIndicatorHeight by animateDpAsState(with(density) { selectedIndicatorHeightIntermediate.toDp() }.coerceAtLeast(RadioItemMinHeight), spring())

    Box(modifier = Modifier
        .widthIn(max = LocalOptionWidth.current)
        .border(1.dp, theme.borderColor, getRadioShape())
        .clip(getRadioShape())
        .background(theme.componentBackground)
    ) {
        // The highlight is declared before the Row, so the Box draws it underneath the labels.
        Box(modifier = Modifier.padding(RadioPadding)) {
            // highlight that slides behind the selected option
            Box(Modifier.height(selectedIndicatorHeight).width(selectedIndicatorWidth).offset { IntOffset(selectedIndicatorX.roundToPx(), 0) }.clip(getRadioItemShape()).background(accent))
            // The row's measured height drives the highlight's height.
            Row(modifier = Modifier.onSizeChanged { selectedIndicatorHeightIntermediate = it.height }, verticalAlignment = Alignment.CenterVertically) {

                optionNames.forEachIndexed { index, next ->
                    val interactionSource = rememberInteractionSource()
                    val isHovered by interactionSource.collectIsHoveredAsState()
                    val isSelected = index == selectedIdx
                    // Labels use the secondary text color unless they are selected or hovered.
                    val textColor by animateColorAsState(if (!isSelected && !isHovered) theme.textColorSecondary else theme.textColor)
                    // Non-filling weight lets options shrink to share a capped width, and the
                    // measured width includes the horizontal padding.
                    Box(
                        modifier = Modifier
                            .weight(1f, false)
                            .onSizeChanged { selectedIndicatorWidthIntermediate[index].intValue = it.width }
                            .onClick(interactionSource) {
                                // The index is set before the write so the highlight starts moving
                                // even if the property rejects or transforms the value.
                                selectedIdx = index
                                @Suppress("UNCHECKED_CAST")
                                if (enumType != null) (data.prop as Property<Any>).set(options[index]) else (data.prop as Property<Any>).set(index)
                            }
                            .hoverable(interactionSource)
                            .pointerHoverIcon(PointerIcon.Hand)
                            .heightIn(min = RadioItemMinHeight)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = next, color = textColor, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Inset between the outer border and the options; the highlight's shape is derived from it.
 */
private val RadioPadding = 3.dp
/**
 * Minimum height for each option and for the highlight.
 */
private val RadioItemMinHeight = 32.dp
