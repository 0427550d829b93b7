/*
 * Renders a dropdown setting bound to a Property: a fixed-width trigger row shows the current
 * choice, and a popup list opens beneath it. Labels come from the enum constants of the property's
 * type, replaced per index by data.options, or from data.options alone. The selection is held as
 * an index into that label list. The trigger's measured height places the popup, and the expanded
 * flag drives both the popup and the trigger's animations. Clicking an item writes back to the
 * property as an enum constant, a string value or the raw index, depending on the property's type.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.DropdownOptionData
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.concentric

/**
 * Read from the current theme on each access, so it can only be used during composition.
 */
private val DropdownShape @Composable get() = LocalTheme.current.sideBarNavigationEntryShape
/**
 * Derived from DropdownShape with MenuPadding, the same inset the item column uses, so item
 * corners sit concentric inside the menu's corners.
 */
private val MenuItemShape @Composable get() = DropdownShape.concentric(MenuPadding)
private val MenuPadding = 4.dp

@Composable
fun DropdownOption(data: DropdownOptionData) {
    val theme = LocalTheme.current
    // Toggled by clicking the trigger, and set false by a popup dismiss or an item click.
    val expanded = remember { mutableStateOf(false) }
    // Stays 0 until the trigger's first onSizeChanged, so the popup offset depends on a completed
    // layout pass.
    val triggerHeightPx = remember { mutableStateOf(0) }

    // enum constants with a body are anonymous subclasses of their enum
    val enumClass = when {
        data.prop.type.isEnum ->
            data.prop.type
        data.prop.type.superclass?.isEnum == true ->
            data.prop.type.superclass
        else -> null
    }
    // enumConstants come back in declaration order, so index i here is the constant whose ordinal
    // is i.
    val enumValues = if (enumClass != null) enumClass.enumConstants.toList() else emptyList()

    // For an enum A, B, C with options ["Alpha"], labels become ["Alpha", "B", "C"]; option
    // entries past the constant count are ignored.
    val options = if (enumClass != null) {
        enumValues.mapIndexed { i, e ->
            data.options?.getOrNull(i) ?: (e as Enum<*>).name
        }
    } else if (data.options != null) {
        data.options!!
    } else {
        emptyList()
    }

    // Without explicit optionValues, the labels themselves are the stored values; this list is
    // used both to find a String property's current index and to write it back.
    val optionValues = data.optionValues ?: options

    val initial = data.prop.get()
    // Keyed on data.prop, so a changed value for the same property is not re-read here. Enum maps
    // to its ordinal, a String to its optionValues index or 0 if absent, and an Int is used
    // unchecked.
    val selectedIdx = remember(data.prop) {
        mutableStateOf(
            when (initial) {
                is Enum<*> -> initial.ordinal
                is String -> optionValues.indexOf(initial).takeIf { it >= 0 } ?: 0
                is Int -> initial
                else -> 0
            }
        )
    }

    // An index outside the labels, e.g. Int 7 with three options or any index with an empty list,
    // shows a dash instead of throwing.
    val displayText = options.getOrElse(selectedIdx.value) { "—" }

    val triggerInteraction = rememberInteractionSource()
    val isHovered by triggerInteraction.collectIsHoveredAsState()

    // These colors animate between the idle, hovered and expanded looks instead of switching
    // instantly.
    val animatedBorderColor by animateColorAsState(
        if (expanded.value) accent else theme.borderColor
    )
    val animatedTextColor by animateColorAsState(
        if (isHovered || expanded.value) theme.textColor else theme.textColorSecondary
    )
    val animatedBackgroundColor by animateColorAsState(
        if (expanded.value) accent.copy(alpha = 0.2f).compositeOver(theme.componentBackground)
        else theme.componentBackground
    )

    // The icon is drawn pointing up; a 180° rotation makes it point down while collapsed.
    val animatedChevronRotation by animateFloatAsState(
        if (expanded.value) 0f else 180f
    )

    Box {
        // onSizeChanged follows height(32.dp), so it reports the full trigger height in pixels.
        // Click and hover share one interaction source, which feeds isHovered.
        Row(
            modifier = Modifier
                .width(LocalOptionWidth.current)
                .height(32.dp)
                .onSizeChanged { triggerHeightPx.value = it.height }
                .background(animatedBackgroundColor, DropdownShape)
                .border(1.dp, animatedBorderColor, DropdownShape)
                .onClick(triggerInteraction) { expanded.value = !expanded.value }
                .hoverable(triggerInteraction)
                .pointerHoverIcon(PointerIcon.Hand)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // A weight with fill = false lets long labels shrink and ellipsize while the chevron
            // keeps its space.
            Text(
                text = displayText,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(end = 8.dp),
                color = animatedTextColor,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                "up",
                animatedTextColor,
                Modifier
                    .rotate(animatedChevronRotation)
            )
        }

        if (expanded.value) {
            // The offset is in pixels: a 32dp trigger at density 2 gives 64, plus 10, so the popup
            // starts 74 px below the top. focusable makes outside clicks reach onDismissRequest.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, triggerHeightPx.value + 10),
                onDismissRequest = {
                    expanded.value = false
                },
                properties = PopupProperties(focusable = true)
            ) {
                AnimatedVisibility(expanded.value, enter = fadeIn(), exit = fadeOut()) {
                    val scrollState = rememberScrollState()
                    Box(
                        modifier = Modifier
                            .width(LocalOptionWidth.current)
                            .clip(DropdownShape)
                            .background(theme.componentBackground, DropdownShape)
                            .border(1.dp, theme.borderColor, DropdownShape)
                    ) {
                        val itemShape = MenuItemShape
                        // Capped at 280dp, taller lists scroll. fadingEdges reads the same scroll
                        // state so the edges fade over the scrolled content.
                        Column(
                            modifier = Modifier
                                .heightIn(max = 280.dp)
                                .fadingEdges(scrollState, theme.componentBackground)
                                .verticalScroll(scrollState)
                                .padding(MenuPadding)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Each item gets its own interaction source, so hover is tracked per
                            // row.
                            options.forEachIndexed { index, option ->
                                val itemInteraction = rememberInteractionSource()
                                val selected = index == selectedIdx.value
                                val isItemHovered by itemInteraction.collectIsHoveredAsState()
                                // The selected state wins over hover. The idle color is the hover
                                // color at zero alpha, so the animation fades opacity rather than
                                // blending toward another hue.
                                val animatedItemBackground by animateColorAsState(
                                    if (selected) accent
                                    else if (isItemHovered) theme.modCardBackground
                                    else theme.modCardBackground.copy(alpha = 0f)
                                )

                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(animatedItemBackground, itemShape)
                                        .onClick(itemInteraction) {
                                            // The local index is updated before the property
                                            // write, so the trigger label changes on the same
                                            // click.
                                            selectedIdx.value = index
                                            // With an enum, the constant at the index is stored.
                                            // With a String property and labels ["Low","High"] and
                                            // values ["lo","hi"], clicking index 1 stores "hi".
                                            // Any other type stores the index itself.
                                            if (enumClass != null) {
                                                (data.prop as Property<Any>).set(enumValues[index])
                                            } else if (data.prop.type == String::class.java) {
                                                (data.prop as Property<Any>).set(optionValues.getOrElse(index) { option })
                                            } else {
                                                (data.prop as Property<Any>).set(index)
                                            }
                                            // Clearing the flag removes the popup, since it is
                                            // only composed while expanded.
                                            expanded.value = false
                                        }
                                        .hoverable(itemInteraction)
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .padding(horizontal = 12.dp, vertical = 8.dp)
                                ) {
                                    // Item text keeps theme.textColor whether or not the row is
                                    // selected; only the background marks selection.
                                    Text(
                                        text = option,
                                        color = theme.textColor,
                                        fontSize = 13.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
