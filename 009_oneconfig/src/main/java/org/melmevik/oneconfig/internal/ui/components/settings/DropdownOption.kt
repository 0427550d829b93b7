/*
 * Draws a settings dropdown that is bound to a config property. DropdownOption works out the
 * property's enum class or its plain option labels, finds the first selected index from the
 * property's shown value, and hands the labels and a write-back callback to Dropdown. Dropdown
 * owns the open/closed flag and fills DropdownFrame's menu slot with one DropdownItem per label.
 * Picking a row calls onSelect and then closes the menu. The trigger and the overlay share the
 * same width and theme shape, and rows use a concentric shape inset by the menu padding.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.DropdownOptionData
import org.melmevik.oneconfig.internal.ui.api.shown
import org.melmevik.oneconfig.internal.ui.components.animatedFrame
import org.melmevik.oneconfig.internal.ui.components.fadingEdges
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.liquidGlass
import org.melmevik.oneconfig.internal.ui.components.onClick
import org.melmevik.oneconfig.internal.ui.components.rememberInteractionSource
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.wheelScroll
import org.melmevik.oneconfig.internal.ui.components.dropdown.SimpleDropdownMenu
import org.melmevik.oneconfig.internal.ui.themes.Accent
import org.melmevik.oneconfig.internal.ui.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.themes.concentric
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * This value is used twice: as the inner padding of the menu column and as the inset for the rows'
 * concentric shape, so the row corners follow the container's corners. Changing it changes both.
 */
private val MenuPadding = 4.dp

/**
 * Read from the theme each time it is accessed during composition, so a theme change reshapes both
 * the trigger and the menu.
 */
private val DropdownShape: Shape
    @Composable get() = LocalTheme.current.sideBarNavigationEntryShape

private val MenuItemShape: Shape
    @Composable get() = DropdownShape.concentric(MenuPadding)

/** Property-driven dropdown: a [Dropdown] over an enum or option list. */
@Composable
fun DropdownOption(data: DropdownOptionData) {
    // The superclass check covers enum constants that have bodies, because those are anonymous
    // subclasses whose own class reports isEnum as false.
    val enumClass = if (data.prop.type.isEnum) data.prop.type
    else data.prop.type.superclass?.takeIf { it.isEnum }
    val values = if (enumClass != null) {
        // Explicit optionValues replace the enum constants only when the list is non-empty.
        // Otherwise every constant is used, in declaration order.
        data.optionValues?.takeIf { it.isNotEmpty() } ?: enumClass.enumConstants.toList()
    } else emptyList()
    val options = if (enumClass != null) {
        // Labels come from data.options by index and fall back to the enum name. For example,
        // options ["Low"] with values [A, B] gives ["Low", "B"]. Non-enum properties use
        // data.options as given, or an empty list.
        values.mapIndexed { i, v -> data.options?.getOrNull(i) ?: (v as Enum<*>).name }
    } else data.options.orEmpty()
    // A String-typed property stores the label when no value list is attached.
    val optionValues: List<Any?> = data.optionValues ?: options

    // The initial index is found by value: an enum is looked up in values and a String in
    // optionValues. Any other value is taken as an Int index. A missed lookup or a non-Int value
    // falls back to 0.
    val initialValue = shown(data.prop)
    val prop = data.prop
    // Keyed on prop, so switching to another property recomputes the index. For the same property,
    // the local index survives recomposition.
    var selectedIdx by remember(prop) {
        mutableStateOf(
            when (initialValue) {
                is Enum<*> -> values.indexOf(initialValue).takeIf { it >= 0 } ?: 0
                is String -> optionValues.indexOf(initialValue).takeIf { it >= 0 } ?: 0
                else -> initialValue as? Int ?: 0
            }
        )
    }
    // The local index is updated first so the trigger label changes at once. The write-back
    // depends on the kind of property: the enum value, the optionValues entry for a String
    // property (or the label if the index runs past that list), or the raw index otherwise.
    val onSelect: (Int) -> Unit = { index ->
        selectedIdx = index
        if (enumClass != null) (data.prop as Property<Any>).set(values[index])
        else if (data.prop.type == String::class.java) (data.prop as Property<Any>).set(optionValues.getOrElse(index) { options[index] })
        else (data.prop as Property<Any>).set(index)
    }
    // Only labels reach Dropdown, and the index it returns is mapped back to a value in onSelect.
    Dropdown(options, selectedIdx, onSelect)
}

/**
 * Pure-compose dropdown: a trigger showing the selected entry of [options] that opens an overlay list,
 * each row dispatching [onSelect]. Used by [DropdownOption].
 */
@Composable
fun Dropdown(
    options: List<Any>,
    selected: Int,
    onSelect: (Int) -> Unit,
    width: Dp = LocalOptionWidth.current,
) {
    // Only this composable opens and closes the menu. The trigger toggles it and a dismiss or a
    // pick sets it to false.
    var expanded by remember { mutableStateOf(false) }
    // A selected index outside the options shows a dash placeholder instead of throwing. For
    // example, index 5 with three options shows the dash.
    val labelValue = options.getOrElse(selected) { "—" }

    DropdownFrame(
        label = labelValue,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        width = width,
    ) {
        // Each row closes the menu right after reporting its index.
        options.forEachIndexed { index, option ->
            DropdownItem(
                label = option,
                selected = selected == index,
                onClick = { onSelect(index); expanded = false },
            )
        }
    }
}

/**
 * Holds no expansion state of its own: the caller passes expanded and receives changes through
 * onExpandedChange. The menu slot is placed inside a scrolling column capped at 280dp.
 */
@Composable
fun DropdownFrame(
    label: Any,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    width: Dp = LocalOptionWidth.current,
    menu: @Composable ColumnScope.() -> Unit,
) {
    val theme = LocalTheme.current

    val triggerInteraction = rememberInteractionSource()
    val triggerHovered by triggerInteraction.collectIsHoveredAsState()
    // While the menu is open, the border animates to the accent colour. The background becomes the
    // accent at 20% alpha composited over the component background, so it stays opaque.
    val triggerBorder by animateAccentColorAsState(expanded, if (expanded) Accent else theme.borderColor)
    // The label and chevron brighten while the trigger is hovered or the menu is open.
    val triggerText by animateColorAsState(if (triggerHovered || expanded) theme.textColor else theme.textColorSecondary)
    val triggerBg by animateAccentColorAsState(
        expanded,
        if (expanded) Accent.copy(alpha = 0.2f).compositeOver(theme.componentBackground)
        else theme.componentBackground,
    )
    // Chevron rotates 180° when collapsed (points up while open).
    val chevronRotation by animateFloatAsState(if (expanded) 0f else 180f)

    // The outer Box anchors the overlay menu to the trigger.
    Box {
        // onClick and hoverable share triggerInteraction, so the hover state read above follows
        // the pointer over this row. Padding comes last, so the whole width is clickable.
        Row(
            modifier = Modifier
                .width(width)
                .height(OptionControlHeight)
                // Isolate the trigger in its own graphics layer.
                .graphicsLayer { }
                .liquidGlass(DropdownShape)
                .animatedFrame(DropdownShape, background = { triggerBg }, borderColor = { triggerBorder })
                .onClick(triggerInteraction) { onExpandedChange(!expanded) }
                .hoverable(triggerInteraction)
                .pointerHoverIcon(PointerIcon.Hand)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight with fill = false lets a long label shrink and ellipsize without pushing the
            // chevron out, and keeps a short label from stretching.
            Text(
                label,
                modifier = Modifier.weight(1f, fill = false).padding(end = 8.dp),
                color = { triggerText },
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The upward icon is rotated by the animated angle, so it points down while the menu
            // is collapsed.
            Icon("up", modifier = Modifier.graphicsLayer { rotationZ = chevronRotation }, color = { triggerText })
        }

        // The overlay sits 10dp below the trigger, and a dismiss request only reports false to the
        // caller.
        SimpleDropdownMenu(
            expanded = expanded,
            onDismissRequest = { onExpandedChange(false) },
            offset = DpOffset(0.dp, 10.dp),
        ) {
            // One scroll state drives the fading edges, mouse-wheel scrolling and the scroll
            // itself, so the fades follow the scroll position.
            val menuScroll = rememberScrollState()
            // Clipping first keeps the glass effect, background and border inside the same shape
            // as the trigger.
            Box(
                modifier = Modifier
                    .width(width)
                    .clip(DropdownShape)
                    .liquidGlass(DropdownShape, fill = true)
                    .background(theme.componentBackground, DropdownShape)
                    .border(1.dp, theme.borderColor, DropdownShape),
            ) {
                // The height is capped before scrolling, so lists taller than 280dp scroll.
                // Padding comes after verticalScroll, so it scrolls along with the rows.
                Column(
                    modifier = Modifier
                        .heightIn(max = 280.dp)
                        .fadingEdges(menuScroll, theme.componentBackground)
                        .wheelScroll(menuScroll)
                        .verticalScroll(menuScroll)
                        .padding(MenuPadding)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    menu()
                }
            }
        }
    }
}

/**
 * One row inside the dropdown overlay. Renders [leading], an optional [icon] and [label] as text.
 */
@Composable
fun DropdownItem(
    label: Any,
    selected: Boolean = false,
    icon: String? = null,
    leading: @Composable () -> Unit = {},
    onClick: () -> Unit,
) {
    val theme = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    val itemShape = MenuItemShape
    // Selection takes priority over hover. The idle colour is the hover colour at zero alpha, not
    // plain transparent, so the fade changes only alpha and does not pass through black.
    val bg by animateAccentColorAsState(
        selected to hovered,
        if (selected) Accent
        else if (hovered) theme.modCardBackground
        else theme.modCardBackground.copy(alpha = 0f),
    )
    val content by animateColorAsState(if (selected || hovered) theme.textColor else theme.textColorSecondary)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(itemShape)
            // Isolate the row in its own graphics layer.
            .graphicsLayer { }
            .animatedFrame(itemShape, background = { bg }, borderColor = { Color.Transparent })
            .onClick(interactionSource, onClick)
            .hoverable(interactionSource)
            .pointerHoverIcon(PointerIcon.Hand)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        leading()

        // An empty icon name is treated like null, and no icon slot is drawn.
        if (!icon.isNullOrEmpty()) {
            Icon(icon, modifier = Modifier.size(16.dp), color = { content })
        }
        // The label takes the same animated colour as the icon, so both brighten together on hover
        // or selection.
        Text(label, color = { content }, fontSize = 13.sp)
    }
}
