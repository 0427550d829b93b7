@file:JvmName("ConversionsKt")

package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.DialogButtonLayout
import org.melmevik.oneconfig.api.ui.v1.components.FieldState
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.ItemSelectionStyle

/**
 * This returns the kit object the old wrapper already holds instead of building a new one.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState.toKit(): org.melmevik.design.ui.components.ContextMenuState =
    kit

/**
 * The old type takes this kit state as its constructor argument rather than copying its fields.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ContextMenuState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState(this) }

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ControlIndication.toKit(): org.melmevik.design.ui.components.ControlIndication =
    KitCompat.kit(this) {
        // tone and layer go through their own toKit conversions. The remaining fields are copied
        // as they are.
        org.melmevik.design.ui.components.ControlIndication(
            hoverAlpha = hoverAlpha,
            pressedAlpha = pressedAlpha,
            tone = tone.toKit(),
            layer = layer.toKit(),
            hoverBorder = hoverBorder,
            borderWidth = borderWidth,
        )
    }

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlIndication.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ControlIndication =
    KitCompat.old(this) {
        // tone and layer go through their own toOld conversions. The remaining fields are copied
        // as they are.
        org.melmevik.oneconfig.api.ui.v1.components.ControlIndication(
            hoverAlpha = hoverAlpha,
            pressedAlpha = pressedAlpha,
            tone = tone.toOld(),
            layer = layer.toOld(),
            hoverBorder = hoverBorder,
            borderWidth = borderWidth,
        )
    }

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ControlMetrics.toKit(): org.melmevik.design.ui.components.ControlMetrics =
    KitCompat.kit(this) {
        // shape is the only field that needs its own conversion. The sizes and padding are copied
        // unchanged.
        org.melmevik.design.ui.components.ControlMetrics(
            height = height,
            horizontalPadding = horizontalPadding,
            fontSize = fontSize,
            iconSize = iconSize,
            shape = shape.toKit(),
        )
    }

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlMetrics.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ControlMetrics =
    KitCompat.old(this) {
        org.melmevik.oneconfig.api.ui.v1.components.ControlMetrics(
            height = height,
            horizontalPadding = horizontalPadding,
            fontSize = fontSize,
            iconSize = iconSize,
            shape = shape.toOld(),
        )
    }

// Enum tables are matched by constant name and looked up by ordinal.
private val controlSizeToKit: List<org.melmevik.design.ui.components.ControlSize> by lazy {
    // Each list is built from the source enum's entries in declaration order, so index i holds the
    // target constant whose name matches the source constant with ordinal i. The target's own
    // ordinal may differ. valueOf throws IllegalArgumentException when a source name has no match,
    // and because the list is lazy, that failure appears on the first conversion call rather than
    // when this file loads.
    ControlSize.entries.map { org.melmevik.design.ui.components.ControlSize.valueOf(it.name) }
}

private val controlSizeToOld: List<ControlSize> by lazy {
    // This reverse table needs every kit constant to exist by name in the old enum. One kit-only
    // constant stops the whole list from building, even if only other constants are ever
    // converted.
    org.melmevik.design.ui.components.ControlSize.entries.map { ControlSize.valueOf(it.name) }
}

/**
 * For example, a constant with ordinal 2 reads controlSizeToKit[2]. The index stays in range
 * because the list has exactly one entry per source constant.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ControlSize.toKit(): org.melmevik.design.ui.components.ControlSize = controlSizeToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlSize.toOld(): ControlSize = controlSizeToOld[ordinal]

private val controlStyleToKit: List<org.melmevik.design.ui.components.ControlStyle> by lazy {
    ControlStyle.entries.map { org.melmevik.design.ui.components.ControlStyle.valueOf(it.name) }
}

private val controlStyleToOld: List<ControlStyle> by lazy {
    org.melmevik.design.ui.components.ControlStyle.entries.map { ControlStyle.valueOf(it.name) }
}

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ControlStyle.toKit(): org.melmevik.design.ui.components.ControlStyle = controlStyleToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlStyle.toOld(): ControlStyle = controlStyleToOld[ordinal]

private val dialogButtonLayoutToKit: List<org.melmevik.design.ui.components.DialogButtonLayout> by lazy {
    DialogButtonLayout.entries.map { org.melmevik.design.ui.components.DialogButtonLayout.valueOf(it.name) }
}

private val dialogButtonLayoutToOld: List<DialogButtonLayout> by lazy {
    org.melmevik.design.ui.components.DialogButtonLayout.entries.map { DialogButtonLayout.valueOf(it.name) }
}

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun DialogButtonLayout.toKit(): org.melmevik.design.ui.components.DialogButtonLayout = dialogButtonLayoutToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.DialogButtonLayout.toOld(): DialogButtonLayout = dialogButtonLayoutToOld[ordinal]

private val fieldStateToKit: List<org.melmevik.design.ui.components.FieldState> by lazy {
    FieldState.entries.map { org.melmevik.design.ui.components.FieldState.valueOf(it.name) }
}

private val fieldStateToOld: List<FieldState> by lazy {
    org.melmevik.design.ui.components.FieldState.entries.map { FieldState.valueOf(it.name) }
}

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun FieldState.toKit(): org.melmevik.design.ui.components.FieldState = fieldStateToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.FieldState.toOld(): FieldState = fieldStateToOld[ordinal]

/**
 * Like ContextMenuState, this returns the held kit object rather than a new one.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.GridReorderState.toKit(): org.melmevik.design.ui.components.GridReorderState =
    kit

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.GridReorderState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.GridReorderState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.GridReorderState(this) }

/**
 * The two values are passed by position, so they must keep the kit HoverState constructor's
 * parameter order.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.HoverState.toKit(): org.melmevik.design.ui.components.HoverState =
    KitCompat.kit(this) { org.melmevik.design.ui.components.HoverState(interactionSource, hovered) }

/**
 * The two values are passed by position, so they must keep the old HoverState constructor's
 * parameter order.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.HoverState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.HoverState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.HoverState(interactionSource, hovered) }

private val iconButtonStyleToKit: List<org.melmevik.design.ui.components.IconButtonStyle> by lazy {
    IconButtonStyle.entries.map { org.melmevik.design.ui.components.IconButtonStyle.valueOf(it.name) }
}

private val iconButtonStyleToOld: List<IconButtonStyle> by lazy {
    org.melmevik.design.ui.components.IconButtonStyle.entries.map { IconButtonStyle.valueOf(it.name) }
}

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun IconButtonStyle.toKit(): org.melmevik.design.ui.components.IconButtonStyle = iconButtonStyleToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.IconButtonStyle.toOld(): IconButtonStyle = iconButtonStyleToOld[ordinal]

/**
 * This uses the same name-matched, ordinal-indexed scheme as the tables above.
 */
private val itemSelectionStyleToKit: List<org.melmevik.design.ui.components.ItemSelectionStyle> by lazy {
    ItemSelectionStyle.entries.map { org.melmevik.design.ui.components.ItemSelectionStyle.valueOf(it.name) }
}
