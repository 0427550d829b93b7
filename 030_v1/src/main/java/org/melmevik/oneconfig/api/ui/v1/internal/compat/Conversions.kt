/*
 * Converts values between the old org.melmevik.oneconfig.api.ui.v1 UI types and the
 * org.melmevik.design.ui kit types through paired toKit and toOld extension functions, and JvmName
 * fixes the Java facade class name as ConversionsKt. For each enum pair, a private lazily built
 * list maps every source entry to the target entry with the same name, and the conversion indexes
 * that list by the source ordinal. Data-like types are rebuilt field by field inside a
 * KitCompat.kit or KitCompat.old call, and nested enums and lists go through the same toKit and
 * toOld functions. Wrapper types hold their kit instance in a kit property, so toKit reads that
 * property and toOld builds a new old-type wrapper from the kit value.
 */
@file:JvmName("ConversionsKt")

package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.components.ArrowDirection
import org.melmevik.oneconfig.api.ui.v1.components.BadgeColors
import org.melmevik.oneconfig.api.ui.v1.components.BadgeStyle
import org.melmevik.oneconfig.api.ui.v1.components.BadgeTone
import org.melmevik.oneconfig.api.ui.v1.components.CardBorder
import org.melmevik.oneconfig.api.ui.v1.components.CardSelectionStyle
import org.melmevik.oneconfig.api.ui.v1.components.CenteredPanelSurface
import org.melmevik.oneconfig.api.ui.v1.components.ConfirmRequest
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.DialogButtonLayout
import org.melmevik.oneconfig.api.ui.v1.components.FieldState
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.ItemSelectionStyle
import org.melmevik.design.ui.components.RadialMenuItem
import org.melmevik.design.ui.components.RadialMenuSounds
import org.melmevik.design.ui.theme.PolyShapes
import org.melmevik.design.ui.theme.PolySpacing
import org.melmevik.design.ui.theme.PolyTypography
import org.melmevik.oneconfig.api.ui.v1.components.OverlayLayer
import org.melmevik.oneconfig.api.ui.v1.components.OverlayTone
import org.melmevik.oneconfig.api.ui.v1.components.PaneSide
import org.melmevik.oneconfig.api.ui.v1.components.Placement
import org.melmevik.oneconfig.api.ui.v1.components.RadialMenuInput
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigShapes
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigSpacing
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTypography
import org.melmevik.design.ui.components.RadialMenuState
import org.melmevik.design.ui.components.ReorderState
import org.melmevik.design.ui.components.Shortcut
import org.melmevik.design.ui.components.ShortcutGroup
import org.melmevik.oneconfig.api.ui.v1.components.SelectOpenStyle
import org.melmevik.oneconfig.api.ui.v1.components.SelectValueAlignment
import org.melmevik.oneconfig.api.ui.v1.components.SelectionRingTone
import org.melmevik.oneconfig.api.ui.v1.components.ShapeToken
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutInput
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutSheetDensity
import org.melmevik.oneconfig.api.ui.v1.components.StatusMessage
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.TabActivation
import org.melmevik.oneconfig.api.ui.v1.components.TabBadgePlacement
import org.melmevik.oneconfig.api.ui.v1.components.TabStyle
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeBuilder
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle
import org.melmevik.design.ui.components.ShortcutInput as InternalShortcutInput
import org.melmevik.design.ui.components.ShortcutSheetDensity as InternalShortcutSheetDensity
import org.melmevik.design.ui.components.StatusMessage as InternalStatusMessage
import org.melmevik.design.ui.components.SurfaceKind as InternalSurfaceKind
import org.melmevik.design.ui.components.TabActivation as InternalTabActivation
import org.melmevik.design.ui.components.TabBadgePlacement as InternalTabBadgePlacement
import org.melmevik.design.ui.components.TabStyle as InternalTabStyle
import org.melmevik.design.ui.theme.ThemeBuilder as InternalThemeBuilder
import org.melmevik.design.ui.theme.ThemeStyle as InternalThemeStyle
import org.melmevik.design.ui.components.ToastHandle
import org.melmevik.design.ui.components.ToastStyle
import org.melmevik.oneconfig.api.ui.v1.components.ToggleControl
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.UiSound

// Kit conversions. Each bridge type defines both directions; call sites use
// `it.toKit()` / `it.toOld()`. Enum types are mapped by entry name, cached in
// lists indexed by ordinal.

// ---- A11y ----

private val a11yRoleToKit: List<org.melmevik.design.ui.a11y.A11yRole>
    by lazy { A11yRole.entries.map { org.melmevik.design.ui.a11y.A11yRole.valueOf(it.name) } }

/**
 * Built over the kit entries, so this list is indexed by kit ordinal, not old ordinal. Kotlin's
 * default lazy is synchronized, so the map runs once even if two threads make the first call
 * together. If a kit entry name has no old counterpart, valueOf throws IllegalArgumentException
 * during that first call, and lazy tries the initialisation again on the next access.
 */
private val a11yRoleToOld: List<A11yRole>
    by lazy { org.melmevik.design.ui.a11y.A11yRole.entries.map { A11yRole.valueOf(it.name) } }

/**
 * Worked example: an old entry at ordinal 3 reads element 3, which is the kit entry with the same
 * name wherever it sits in the kit enum. The two enums may therefore declare their entries in
 * different orders, but every name must exist on both sides.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun A11yRole.toKit(): org.melmevik.design.ui.a11y.A11yRole = a11yRoleToKit[ordinal]

/**
 * Mirror of toKit: a kit entry's ordinal picks from the list built over kit entries. When both
 * enums have the same set of names, a round trip from old to kit and back returns the starting
 * entry.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.a11y.A11yRole.toOld(): A11yRole = a11yRoleToOld[ordinal]

// ---- Direct-copy components ----

private val arrowDirectionToKit: List<org.melmevik.design.ui.components.ArrowDirection>
    by lazy { ArrowDirection.entries.map { org.melmevik.design.ui.components.ArrowDirection.valueOf(it.name) } }

/**
 * Same name-matched scheme as the A11yRole tables. Reordering entries in either ArrowDirection
 * enum is harmless, but renaming an entry on one side only makes valueOf throw the first time this
 * table is built.
 */
private val arrowDirectionToOld: List<ArrowDirection>
    by lazy { org.melmevik.design.ui.components.ArrowDirection.entries.map { ArrowDirection.valueOf(it.name) } }

/**
 * Constant-time lookup after the first call. The list is never rebuilt, because its lazy delegate
 * keeps the first result it computes.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ArrowDirection.toKit(): org.melmevik.design.ui.components.ArrowDirection = arrowDirectionToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ArrowDirection.toOld(): ArrowDirection = arrowDirectionToOld[ordinal]

/**
 * Builds a new kit BadgeColors from the three colour fields and passes it through KitCompat.kit
 * together with the source. The arguments are named, so parameter order does not matter. A field
 * added to either class is only carried across if it is also listed here and in toOld.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun BadgeColors.toKit(): org.melmevik.design.ui.components.BadgeColors = KitCompat.kit(this) {
    org.melmevik.design.ui.components.BadgeColors(
        container = container,
        content = content,
        border = border,
    )
}

/**
 * Reverse copy. container, content and border are passed on unchanged with no conversion step, so
 * both classes must declare the same types for these fields for this to compile.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeColors.toOld(): BadgeColors = KitCompat.old(this) {
    BadgeColors(
        container = container,
        content = content,
        border = border,
    )
}

/**
 * BadgeStyle table: element i is the kit entry named like the old entry at ordinal i, so its size
 * equals the number of old BadgeStyle entries.
 */
private val badgeStyleToKit: List<org.melmevik.design.ui.components.BadgeStyle>
    by lazy { BadgeStyle.entries.map { org.melmevik.design.ui.components.BadgeStyle.valueOf(it.name) } }

/**
 * Reverse BadgeStyle table, sized by the kit enum and indexed by kit ordinal.
 */
private val badgeStyleToOld: List<BadgeStyle>
    by lazy { org.melmevik.design.ui.components.BadgeStyle.entries.map { BadgeStyle.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun BadgeStyle.toKit(): org.melmevik.design.ui.components.BadgeStyle = badgeStyleToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeStyle.toOld(): BadgeStyle = badgeStyleToOld[ordinal]

/**
 * BadgeTone table, built the first time BadgeTone.toKit is called, with the same name match.
 */
private val badgeToneToKit: List<org.melmevik.design.ui.components.BadgeTone>
    by lazy { BadgeTone.entries.map { org.melmevik.design.ui.components.BadgeTone.valueOf(it.name) } }

private val badgeToneToOld: List<BadgeTone>
    by lazy { org.melmevik.design.ui.components.BadgeTone.entries.map { BadgeTone.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun BadgeTone.toKit(): org.melmevik.design.ui.components.BadgeTone = badgeToneToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeTone.toOld(): BadgeTone = badgeToneToOld[ordinal]

/**
 * CardBorder table. Like every table in this file, it holds target entries only and never changes
 * after it is built.
 */
private val cardBorderToKit: List<org.melmevik.design.ui.components.CardBorder>
    by lazy { CardBorder.entries.map { org.melmevik.design.ui.components.CardBorder.valueOf(it.name) } }

private val cardBorderToOld: List<CardBorder>
    by lazy { org.melmevik.design.ui.components.CardBorder.entries.map { CardBorder.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun CardBorder.toKit(): org.melmevik.design.ui.components.CardBorder = cardBorderToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.CardBorder.toOld(): CardBorder = cardBorderToOld[ordinal]

// ---- Bridged components ----

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun CardSelectionStyle.toKit(): org.melmevik.design.ui.components.CardSelectionStyle = KitCompat.kit(this) {
    // ringTone is the only field that needs converting, and its own toKit extension handles it.
    // ringWidth, fillAlpha and gap are copied unchanged.
    org.melmevik.design.ui.components.CardSelectionStyle(
        ringWidth = ringWidth,
        fillAlpha = fillAlpha,
        gap = gap,
        ringTone = ringTone.toKit(),
    )
}

/**
 * Reverse copy of the same four fields. ringTone goes back through toOld, so a change to the field
 * set must be made in both directions.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.CardSelectionStyle.toOld(): CardSelectionStyle = KitCompat.old(this) {
    CardSelectionStyle(
        ringWidth = ringWidth,
        fillAlpha = fillAlpha,
        gap = gap,
        ringTone = ringTone.toOld(),
    )
}

/**
 * CenteredPanelSurface table, name-matched and filled on the first toKit call.
 */
private val centeredPanelSurfaceToKit: List<org.melmevik.design.ui.components.CenteredPanelSurface>
    by lazy { CenteredPanelSurface.entries.map { org.melmevik.design.ui.components.CenteredPanelSurface.valueOf(it.name) } }

/**
 * Reverse table over the kit CenteredPanelSurface entries, indexed by kit ordinal.
 */
private val centeredPanelSurfaceToOld: List<CenteredPanelSurface>
    by lazy { org.melmevik.design.ui.components.CenteredPanelSurface.entries.map { CenteredPanelSurface.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun CenteredPanelSurface.toKit(): org.melmevik.design.ui.components.CenteredPanelSurface =
    centeredPanelSurfaceToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.CenteredPanelSurface.toOld(): CenteredPanelSurface =
    centeredPanelSurfaceToOld[ordinal]

// The old ConfirmRequest wraps a kit instance; hand that back instead of copying.
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ConfirmRequest.toKit(): org.melmevik.design.ui.components.ConfirmRequest = kit

/**
 * No fields are copied. A new old-type ConfirmRequest is built from the kit value, and
 * ConfirmRequest.toKit above reads the kit property back instead of copying.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ConfirmRequest.toOld(): ConfirmRequest = KitCompat.old(this) { ConfirmRequest(this) }

/**
 * ContextMenuState is a wrapper: the old type carries its kit counterpart in kit, so this
 * conversion is a property read with no allocation.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState.toKit(): org.melmevik.design.ui.components.ContextMenuState =
    kit

/**
 * Builds an old-type ContextMenuState wrapper from this kit state through KitCompat.old. No state
 * is copied field by field.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ContextMenuState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ContextMenuState(this) }

/**
 * The two alpha values, hoverBorder and borderWidth are copied as they are. tone and layer are
 * converted by their own toKit extensions before the kit ControlIndication is built.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ControlIndication.toKit(): org.melmevik.design.ui.components.ControlIndication =
    KitCompat.kit(this) {
        org.melmevik.design.ui.components.ControlIndication(
            hoverAlpha = hoverAlpha,
            pressedAlpha = pressedAlpha,
            tone = tone.toKit(),
            layer = layer.toKit(),
            hoverBorder = hoverBorder,
            borderWidth = borderWidth,
        )
    }

/**
 * Reverse rebuild. tone and layer use toOld, and the arguments are named, so adding a field to
 * ControlIndication means editing both this function and toKit.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlIndication.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ControlIndication =
    KitCompat.old(this) {
        org.melmevik.oneconfig.api.ui.v1.components.ControlIndication(
            hoverAlpha = hoverAlpha,
            pressedAlpha = pressedAlpha,
            tone = tone.toOld(),
            layer = layer.toOld(),
            hoverBorder = hoverBorder,
            borderWidth = borderWidth,
        )
    }

/**
 * shape is the only converted field and goes through its own toKit. height, horizontalPadding,
 * fontSize and iconSize pass through unchanged.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ControlMetrics.toKit(): org.melmevik.design.ui.components.ControlMetrics =
    KitCompat.kit(this) {
        org.melmevik.design.ui.components.ControlMetrics(
            height = height,
            horizontalPadding = horizontalPadding,
            fontSize = fontSize,
            iconSize = iconSize,
            shape = shape.toKit(),
        )
    }

/**
 * Reverse of the ControlMetrics copy, with shape converted by toOld.
 */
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
    // The map walks the old entries in declaration order, so the list has one slot per old
    // ControlSize entry and slot i holds the match for ordinal i.
    ControlSize.entries.map { org.melmevik.design.ui.components.ControlSize.valueOf(it.name) }
}

/**
 * Reverse ControlSize table, sized by the kit enum. If the kit side has an entry the old one
 * lacks, the failure shows up as an exception on the first toOld call, not at compile time.
 */
private val controlSizeToOld: List<ControlSize> by lazy {
    org.melmevik.design.ui.components.ControlSize.entries.map { ControlSize.valueOf(it.name) }
}

/**
 * Example: the old ControlSize entry at ordinal 0 returns slot 0, the kit entry with that same
 * name.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ControlSize.toKit(): org.melmevik.design.ui.components.ControlSize = controlSizeToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ControlSize.toOld(): ControlSize = controlSizeToOld[ordinal]

/**
 * ControlStyle table, same name-by-ordinal scheme.
 */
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

/**
 * DialogButtonLayout table, built once on first use.
 */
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

/**
 * FieldState table, filled from the old entries in order.
 */
private val fieldStateToKit: List<org.melmevik.design.ui.components.FieldState> by lazy {
    FieldState.entries.map { org.melmevik.design.ui.components.FieldState.valueOf(it.name) }
}

/**
 * Reverse FieldState table, indexed by the kit ordinal.
 */
private val fieldStateToOld: List<FieldState> by lazy {
    org.melmevik.design.ui.components.FieldState.entries.map { FieldState.valueOf(it.name) }
}

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun FieldState.toKit(): org.melmevik.design.ui.components.FieldState = fieldStateToKit[ordinal]

@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.FieldState.toOld(): FieldState = fieldStateToOld[ordinal]

/**
 * GridReorderState is another wrapper: toKit returns the held kit instance without allocating.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.GridReorderState.toKit(): org.melmevik.design.ui.components.GridReorderState =
    kit

/**
 * Builds an old-type GridReorderState wrapper from this kit state via KitCompat.old.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.GridReorderState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.GridReorderState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.GridReorderState(this) }

/**
 * HoverState is rebuilt from interactionSource and hovered as positional arguments, so both
 * constructors must keep these two parameters in this order.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.HoverState.toKit(): org.melmevik.design.ui.components.HoverState =
    KitCompat.kit(this) { org.melmevik.design.ui.components.HoverState(interactionSource, hovered) }

/**
 * Reverse rebuild with the same positional pair and no conversion of either value.
 */
@Deprecated(message = "Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.HoverState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.HoverState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.HoverState(interactionSource, hovered) }

/**
 * IconButtonStyle table, name-matched.
 */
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
 * ItemSelectionStyle table, name-matched and indexed by old ordinal.
 */
private val itemSelectionStyleToKit: List<org.melmevik.design.ui.components.ItemSelectionStyle> by lazy {
    ItemSelectionStyle.entries.map { org.melmevik.design.ui.components.ItemSelectionStyle.valueOf(it.name) }
}

private val itemSelectionStyleToOld: List<ItemSelectionStyle> by lazy {
    org.melmevik.design.ui.components.ItemSelectionStyle.entries.map { ItemSelectionStyle.valueOf(it.name) }
}

/** To the kit's [org.melmevik.design.ui.components.ItemSelectionStyle]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ItemSelectionStyle.toKit(): org.melmevik.design.ui.components.ItemSelectionStyle = itemSelectionStyleToKit[this.ordinal]

/** To [ItemSelectionStyle]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ItemSelectionStyle.toOld(): ItemSelectionStyle = itemSelectionStyleToOld[this.ordinal]

/** To the kit's [org.melmevik.design.ui.components.LoadState]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.LoadState.toKit(): org.melmevik.design.ui.components.LoadState = when (this) {
    // Idle and Loading are matched by equality rather than is, so each is a single object and maps
    // to the matching kit object. The when is used as the return value with no else branch, so a
    // new LoadState case will not compile until it gets a branch here.
    org.melmevik.oneconfig.api.ui.v1.components.LoadState.Idle -> org.melmevik.design.ui.components.LoadState.Idle
    org.melmevik.oneconfig.api.ui.v1.components.LoadState.Loading -> org.melmevik.design.ui.components.LoadState.Loading
    is org.melmevik.oneconfig.api.ui.v1.components.LoadState.Error -> org.melmevik.design.ui.components.LoadState.Error(message)
}

/** To the old [org.melmevik.oneconfig.api.ui.v1.components.LoadState]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.LoadState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.LoadState = when (this) {
    // Only Error carries data: its message is copied into a new old-type Error, while the two
    // object cases map one to one.
    org.melmevik.design.ui.components.LoadState.Idle -> org.melmevik.oneconfig.api.ui.v1.components.LoadState.Idle
    org.melmevik.design.ui.components.LoadState.Loading -> org.melmevik.oneconfig.api.ui.v1.components.LoadState.Loading
    is org.melmevik.design.ui.components.LoadState.Error -> org.melmevik.oneconfig.api.ui.v1.components.LoadState.Error(message)
}

/** To the kit's [org.melmevik.design.ui.components.MenuEntry], one kind of entry for another. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.MenuEntry.toKit(): org.melmevik.design.ui.components.MenuEntry = when (this) {
    is org.melmevik.oneconfig.api.ui.v1.components.MenuAction -> toKit()
    is org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator -> org.melmevik.design.ui.components.MenuSeparator
    is org.melmevik.oneconfig.api.ui.v1.components.MenuHeading ->
        KitCompat.kit(this) { org.melmevik.design.ui.components.MenuHeading(text) }
    is org.melmevik.oneconfig.api.ui.v1.components.MenuCustomItem ->
        KitCompat.kit(this) { org.melmevik.design.ui.components.MenuCustomItem(content) }
    is org.melmevik.oneconfig.api.ui.v1.components.MenuIconRow ->
        KitCompat.kit(this) { org.melmevik.design.ui.components.MenuIconRow(MappedList(items) { it.toKit() }) }
    is org.melmevik.oneconfig.api.ui.v1.components.MenuRadioGroup<*> -> KitCompat.kit(this) { radioGroupToKit(this) }
}

/**
 * Used by the MenuRadioGroup branch of MenuEntry.toKit. A MenuRadioGroup<*> hides its element
 * type, so calling this generic function binds that type to T, and options, selected and onSelect
 * reach the kit constructor with one consistent type. All five values are passed positionally
 * without conversion, so their order must match the constructor.
 */
private fun <T> radioGroupToKit(group: org.melmevik.oneconfig.api.ui.v1.components.MenuRadioGroup<T>) =
    org.melmevik.design.ui.components.MenuRadioGroup(group.options, group.selected, group.label, group.onSelect, group.closeOnSelect)

/**
 * Reverse helper for the MenuRadioGroup branch of MenuEntry.toOld. It passes the same five values
 * in the same order, and the option values and onSelect callback are used by both sides unchanged.
 */
private fun <T> radioGroupToOld(group: org.melmevik.design.ui.components.MenuRadioGroup<T>) =
    org.melmevik.oneconfig.api.ui.v1.components.MenuRadioGroup(group.options, group.selected, group.label, group.onSelect, group.closeOnSelect)

/** To the old [org.melmevik.oneconfig.api.ui.v1.components.MenuEntry], one kind of entry for another. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.MenuEntry.toOld(): org.melmevik.oneconfig.api.ui.v1.components.MenuEntry = when (this) {
    is org.melmevik.design.ui.components.MenuAction -> toOld()
    is org.melmevik.design.ui.components.MenuSeparator -> org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
    is org.melmevik.design.ui.components.MenuHeading ->
        KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.MenuHeading(text) }
    is org.melmevik.design.ui.components.MenuCustomItem ->
        KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.MenuCustomItem(content) }
    is org.melmevik.design.ui.components.MenuIconRow ->
        KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.MenuIconRow(MappedList(items) { it.toOld() }) }
    is org.melmevik.design.ui.components.MenuRadioGroup<*> -> KitCompat.old(this) { radioGroupToOld(this) }
}

/**
 * Old-to-kit MenuItemSize table. Its element type is inferred as the kit enum from the valueOf
 * call.
 */
private val menuItemSizeToKit by lazy { org.melmevik.oneconfig.api.ui.v1.components.MenuItemSize.entries.map { org.melmevik.design.ui.components.MenuItemSize.valueOf(it.name) } }
/**
 * Kit-to-old MenuItemSize table, indexed by kit ordinal.
 */
private val menuItemSizeToOld by lazy { org.melmevik.design.ui.components.MenuItemSize.entries.map { org.melmevik.oneconfig.api.ui.v1.components.MenuItemSize.valueOf(it.name) } }

/** To the kit's [org.melmevik.design.ui.components.MenuItemSize]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.MenuItemSize.toKit(): org.melmevik.design.ui.components.MenuItemSize = menuItemSizeToKit[ordinal]

/** To the old [org.melmevik.oneconfig.api.ui.v1.components.MenuItemSize]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.MenuItemSize.toOld(): org.melmevik.oneconfig.api.ui.v1.components.MenuItemSize = menuItemSizeToOld[ordinal]

/** To the kit's [org.melmevik.design.ui.components.MouseGesture]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.MouseGesture.toKit(): org.melmevik.design.ui.components.MouseGesture =
    org.melmevik.design.ui.components.MouseGesture.valueOf(name)

/** To the old [org.melmevik.oneconfig.api.ui.v1.components.MouseGesture]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.MouseGesture.toOld(): org.melmevik.oneconfig.api.ui.v1.components.MouseGesture =
    org.melmevik.oneconfig.api.ui.v1.components.MouseGesture.valueOf(name)

/** To the kit's [org.melmevik.design.ui.components.NavItemState]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.NavItemState.toKit(): org.melmevik.design.ui.components.NavItemState = kit

/** To the old [org.melmevik.oneconfig.api.ui.v1.components.NavItemState]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.NavItemState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.NavItemState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.NavItemState(this) }

/** To [PolyShapes]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigShapes.toKit(): PolyShapes = KitCompat.kit(this) {
    // The six shapes are passed positionally, so both constructors must keep small, medium, large,
    // field, pill and circle in this order. If those parameters share a type, a reordered
    // constructor would still compile and silently swap shapes.
    PolyShapes(small, medium, large, field, pill, circle)
}

/** To [OneConfigShapes]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolyShapes.toOld(): OneConfigShapes = KitCompat.old(this) {
    // Reverse copy with the same positional order as toKit above.
    OneConfigShapes(small, medium, large, field, pill, circle)
}

/** To [PolySpacing]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigSpacing.toKit(): PolySpacing = KitCompat.kit(this) {
    // The eight spacing values, xxs through xxl and then pageGutter, are passed positionally, so
    // the constructor parameter order must stay the same in both classes.
    PolySpacing(xxs, xs, s, m, l, xl, xxl, pageGutter)
}

/** To [OneConfigSpacing]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolySpacing.toOld(): OneConfigSpacing = KitCompat.old(this) {
    // Reverse spacing copy, in the same order as toKit.
    OneConfigSpacing(xxs, xs, s, m, l, xl, xxl, pageGutter)
}

/** To [PolyTypography]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigTypography.toKit(): PolyTypography = KitCompat.kit(this) {
    // Named arguments: the seventeen text styles map by name, whatever the constructor order. A
    // style added to either class has to be listed here and in toOld to be carried across.
    PolyTypography(
        title = title,
        heading = heading,
        body = body,
        label = label,
        small = small,
        caption = caption,
        eyebrow = eyebrow,
        mono = mono,
        titleSmall = titleSmall,
        titleLarge = titleLarge,
        display = display,
        bodyMedium = bodyMedium,
        smallMedium = smallMedium,
        headingMedium = headingMedium,
        captionMedium = captionMedium,
        titleMedium = titleMedium,
        labelRegular = labelRegular,
    )
}

/** To [OneConfigTypography]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolyTypography.toOld(): OneConfigTypography = KitCompat.old(this) {
    // Reverse copy of the same seventeen named styles.
    OneConfigTypography(
        title = title,
        heading = heading,
        body = body,
        label = label,
        small = small,
        caption = caption,
        eyebrow = eyebrow,
        mono = mono,
        titleSmall = titleSmall,
        titleLarge = titleLarge,
        display = display,
        bodyMedium = bodyMedium,
        smallMedium = smallMedium,
        headingMedium = headingMedium,
        captionMedium = captionMedium,
        titleMedium = titleMedium,
        labelRegular = labelRegular,
    )
}

// ─── Enums, 1:1 by entry name ─────────────────────────────────────────────────

private val overlayLayerToKit by lazy { OverlayLayer.entries.map { org.melmevik.design.ui.components.OverlayLayer.valueOf(it.name) } }
/**
 * Reverse OverlayLayer table, indexed by kit ordinal.
 */
private val overlayLayerToOld by lazy { org.melmevik.design.ui.components.OverlayLayer.entries.map { OverlayLayer.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.OverlayLayer]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OverlayLayer.toKit(): org.melmevik.design.ui.components.OverlayLayer = overlayLayerToKit[ordinal]
/** To [OverlayLayer]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.OverlayLayer.toOld(): OverlayLayer = overlayLayerToOld[ordinal]

/**
 * OverlayTone table, name-matched on first use.
 */
private val overlayToneToKit by lazy { OverlayTone.entries.map { org.melmevik.design.ui.components.OverlayTone.valueOf(it.name) } }
private val overlayToneToOld by lazy { org.melmevik.design.ui.components.OverlayTone.entries.map { OverlayTone.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.OverlayTone]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OverlayTone.toKit(): org.melmevik.design.ui.components.OverlayTone = overlayToneToKit[ordinal]
/** To [OverlayTone]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.OverlayTone.toOld(): OverlayTone = overlayToneToOld[ordinal]

/**
 * PaneSide table. The old and kit entries match by name, not by position.
 */
private val paneSideToKit by lazy { PaneSide.entries.map { org.melmevik.design.ui.components.PaneSide.valueOf(it.name) } }
private val paneSideToOld by lazy { org.melmevik.design.ui.components.PaneSide.entries.map { PaneSide.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.PaneSide]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PaneSide.toKit(): org.melmevik.design.ui.components.PaneSide = paneSideToKit[ordinal]
/** To [PaneSide]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.PaneSide.toOld(): PaneSide = paneSideToOld[ordinal]

/**
 * Placement table, name-matched.
 */
private val placementToKit by lazy { Placement.entries.map { org.melmevik.design.ui.components.Placement.valueOf(it.name) } }
private val placementToOld by lazy { org.melmevik.design.ui.components.Placement.entries.map { Placement.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.Placement]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun Placement.toKit(): org.melmevik.design.ui.components.Placement = placementToKit[ordinal]
/** To [Placement]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.Placement.toOld(): Placement = placementToOld[ordinal]

/**
 * RadialMenuInput table, name-matched.
 */
private val radialMenuInputToKit by lazy { RadialMenuInput.entries.map { org.melmevik.design.ui.components.RadialMenuInput.valueOf(it.name) } }
private val radialMenuInputToOld by lazy { org.melmevik.design.ui.components.RadialMenuInput.entries.map { RadialMenuInput.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.RadialMenuInput]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuInput.toKit(): org.melmevik.design.ui.components.RadialMenuInput = radialMenuInputToKit[ordinal]
/** To [RadialMenuInput]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.RadialMenuInput.toOld(): RadialMenuInput = radialMenuInputToOld[ordinal]

/** To [RadialMenuItem]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem.toKit(): RadialMenuItem = KitCompat.kit(this) {
    // label, icon, detail, enabled, dot and drawIcon are passed positionally and unconverted, so
    // both RadialMenuItem constructors must list them in this order.
    RadialMenuItem(label, icon, detail, enabled, dot, drawIcon)
}

/** To [org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuItem.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem = KitCompat.old(this) {
    // Reverse RadialMenuItem copy, in the same positional order.
    org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem(label, icon, detail, enabled, dot, drawIcon)
}

/** To [RadialMenuSounds]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds.toKit(): RadialMenuSounds = KitCompat.kit(this) {
    // Each sound slot is optional: ?. keeps an absent slot null and converts a present one with
    // its own toKit. For example, a value with only open set gives kit sounds with open converted
    // and the other three slots null.
    RadialMenuSounds(open?.toKit(), highlight?.toKit(), select?.toKit(), dismiss?.toKit())
}

// region shapes, surfaces, radio controls, scroll indicators

// Enum conversions match constants by name once, then index the cached list by ordinal.
private val selectionRingToneToKit: List<org.melmevik.design.ui.components.SelectionRingTone> by lazy {
    // SelectionRingTone table, one slot per old entry.
    SelectionRingTone.entries.map { org.melmevik.design.ui.components.SelectionRingTone.valueOf(it.name) }
}
/**
 * Reverse SelectionRingTone table, one slot per kit entry.
 */
private val selectionRingToneToOld: List<SelectionRingTone> by lazy {
    org.melmevik.design.ui.components.SelectionRingTone.entries.map { SelectionRingTone.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectionRingTone.toKit(): org.melmevik.design.ui.components.SelectionRingTone =
    selectionRingToneToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectionRingTone.toOld(): SelectionRingTone =
    selectionRingToneToOld[ordinal]

// endregion

// region select and menu items

private val selectOpenStyleToKit: List<org.melmevik.design.ui.components.SelectOpenStyle> by lazy {
    // SelectOpenStyle table, name-matched.
    SelectOpenStyle.entries.map { org.melmevik.design.ui.components.SelectOpenStyle.valueOf(it.name) }
}
private val selectOpenStyleToOld: List<SelectOpenStyle> by lazy {
    org.melmevik.design.ui.components.SelectOpenStyle.entries.map { SelectOpenStyle.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectOpenStyle.toKit(): org.melmevik.design.ui.components.SelectOpenStyle =
    selectOpenStyleToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectOpenStyle.toOld(): SelectOpenStyle =
    selectOpenStyleToOld[ordinal]

/**
 * SelectValueAlignment table, name-matched.
 */
private val selectValueAlignmentToKit: List<org.melmevik.design.ui.components.SelectValueAlignment> by lazy {
    SelectValueAlignment.entries.map { org.melmevik.design.ui.components.SelectValueAlignment.valueOf(it.name) }
}
private val selectValueAlignmentToOld: List<SelectValueAlignment> by lazy {
    org.melmevik.design.ui.components.SelectValueAlignment.entries.map { SelectValueAlignment.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectValueAlignment.toKit(): org.melmevik.design.ui.components.SelectValueAlignment =
    selectValueAlignmentToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectValueAlignment.toOld(): SelectValueAlignment =
    selectValueAlignmentToOld[ordinal]

// endregion

// region radial / reorder / shortcuts

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuSounds.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds =
    KitCompat.old(this) {
        // Reverse of RadialMenuSounds.toKit: null slots stay null and present sounds go through
        // toOld, in the slot order open, highlight, select, dismiss.
        org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds(open?.toOld(), highlight?.toOld(), select?.toOld(), dismiss?.toOld())
    }

/**
 * RadialMenuState wrapper: the kit state held by the old object is returned as it is.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState.toKit(): RadialMenuState =
    kit

/**
 * Builds an old-type RadialMenuState wrapper from this kit state through KitCompat.old.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState(this) }

/**
 * ReorderState wrapper: the held kit instance is returned without allocating.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ReorderState.toKit(): ReorderState =
    kit

/**
 * Builds an old-type ReorderState wrapper from the kit state.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ReorderState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ReorderState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ReorderState(this) }

/**
 * ShapeToken table, name-matched.
 */
private val shapeTokenToKit: List<org.melmevik.design.ui.components.ShapeToken> by lazy {
    ShapeToken.entries.map { org.melmevik.design.ui.components.ShapeToken.valueOf(it.name) }
}
private val shapeTokenToOld: List<ShapeToken> by lazy {
    org.melmevik.design.ui.components.ShapeToken.entries.map { ShapeToken.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShapeToken.toKit(): org.melmevik.design.ui.components.ShapeToken =
    shapeTokenToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShapeToken.toOld(): ShapeToken =
    shapeTokenToOld[ordinal]

/**
 * description is copied, and inputs is wrapped in a MappedList that applies ShortcutInput.toKit to
 * each element, which dispatches on the input kind.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.Shortcut.toKit(): Shortcut =
    KitCompat.kit(this) { Shortcut(description, MappedList(inputs) { it.toKit() }) }

/**
 * Reverse shortcut copy. Each input goes through ShortcutInput.toOld in the MappedList.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun Shortcut.toOld(): org.melmevik.oneconfig.api.ui.v1.components.Shortcut =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.Shortcut(description, MappedList(inputs) { it.toOld() }) }

/**
 * title is copied, and each nested Shortcut is converted through the Shortcut.toKit above, so a
 * group converts its shortcuts and their inputs in one pass.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup.toKit(): ShortcutGroup =
    KitCompat.kit(this) { ShortcutGroup(title, MappedList(shortcuts) { it.toKit() }) }

/**
 * Reverse group copy, using Shortcut.toOld for each element.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutGroup.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup(title, MappedList(shortcuts) { it.toOld() }) }

/**
 * Arrows is a single object and maps straight to the kit object. Key, Mouse and Label each call
 * the more specific toKit extension defined below, which the smart cast selects at compile time.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.toKit(): org.melmevik.design.ui.components.ShortcutInput =
    when (this) {
        is ShortcutInput.Key -> toKit()
        is ShortcutInput.Arrows -> org.melmevik.design.ui.components.ShortcutInput.Arrows
        is ShortcutInput.Mouse -> toKit()
        is ShortcutInput.Label -> toKit()
    }

/**
 * Same dispatch toward the old types: Arrows maps object to object, and the three data cases use
 * their own toOld overloads.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShortcutInput.toOld(): ShortcutInput =
    when (this) {
        is org.melmevik.design.ui.components.ShortcutInput.Key -> toOld()
        is org.melmevik.design.ui.components.ShortcutInput.Arrows -> ShortcutInput.Arrows
        is org.melmevik.design.ui.components.ShortcutInput.Mouse -> toOld()
        is org.melmevik.design.ui.components.ShortcutInput.Label -> toOld()
    }

/**
 * Key carries only a label, copied into a new kit Key.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Key.toKit(): org.melmevik.design.ui.components.ShortcutInput.Key =
    KitCompat.kit(this) { org.melmevik.design.ui.components.ShortcutInput.Key(label) }

/**
 * Reverse Key copy, label only.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShortcutInput.Key.toOld(): ShortcutInput.Key =
    KitCompat.old(this) { ShortcutInput.Key(label) }

// endregion

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Label.toKit(): InternalShortcutInput.Label =
    KitCompat.kit(this) { InternalShortcutInput.Label(text) }

/**
 * Reverse Label copy: text is the only field.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutInput.Label.toOld(): ShortcutInput.Label =
    KitCompat.old(this) { ShortcutInput.Label(text) }

/**
 * gesture is converted by MouseGesture.toKit, which calls valueOf(name) on every call with no
 * cached table, so a gesture name missing on the kit side throws IllegalArgumentException here.
 * label is copied unchanged.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Mouse.toKit(): InternalShortcutInput.Mouse =
    KitCompat.kit(this) { InternalShortcutInput.Mouse(gesture.toKit(), label) }

/**
 * Reverse Mouse copy, with the gesture converted by MouseGesture.toOld.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutInput.Mouse.toOld(): ShortcutInput.Mouse =
    KitCompat.old(this) { ShortcutInput.Mouse(gesture.toOld(), label) }

// Enum lookup tables: constants are matched by name and indexed by the source ordinal.
private val shortcutSheetDensityToKit by lazy {
    // The result type is inferred as a list of InternalShortcutSheetDensity, the kit enum imported
    // under that alias.
    ShortcutSheetDensity.entries.map { InternalShortcutSheetDensity.valueOf(it.name) }
}

/**
 * Reverse ShortcutSheetDensity table over the kit entries.
 */
private val shortcutSheetDensityToOld by lazy {
    InternalShortcutSheetDensity.entries.map { ShortcutSheetDensity.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutSheetDensity.toKit(): InternalShortcutSheetDensity = shortcutSheetDensityToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutSheetDensity.toOld(): ShortcutSheetDensity = shortcutSheetDensityToOld[this.ordinal]

/**
 * StatusMessage wrapper: the old object already holds its kit counterpart.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun StatusMessage.toKit(): InternalStatusMessage = this.kit

/**
 * Builds an old-type StatusMessage wrapper from the kit message through KitCompat.old.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalStatusMessage.toOld(): StatusMessage = KitCompat.old(this) { StatusMessage(this) }

/**
 * SurfaceKind table, indexed by old ordinal and name-matched against the kit enum.
 */
private val surfaceKindToKit by lazy {
    SurfaceKind.entries.map { InternalSurfaceKind.valueOf(it.name) }
}

private val surfaceKindToOld by lazy {
    InternalSurfaceKind.entries.map { SurfaceKind.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SurfaceKind.toKit(): InternalSurfaceKind = surfaceKindToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalSurfaceKind.toOld(): SurfaceKind = surfaceKindToOld[this.ordinal]

/**
 * TabActivation table, name-matched.
 */
private val tabActivationToKit by lazy {
    TabActivation.entries.map { InternalTabActivation.valueOf(it.name) }
}

private val tabActivationToOld by lazy {
    InternalTabActivation.entries.map { TabActivation.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabActivation.toKit(): InternalTabActivation = tabActivationToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabActivation.toOld(): TabActivation = tabActivationToOld[this.ordinal]

/**
 * TabBadgePlacement table, name-matched.
 */
private val tabBadgePlacementToKit by lazy {
    TabBadgePlacement.entries.map { InternalTabBadgePlacement.valueOf(it.name) }
}

private val tabBadgePlacementToOld by lazy {
    InternalTabBadgePlacement.entries.map { TabBadgePlacement.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabBadgePlacement.toKit(): InternalTabBadgePlacement = tabBadgePlacementToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabBadgePlacement.toOld(): TabBadgePlacement = tabBadgePlacementToOld[this.ordinal]

/**
 * TabStyle table, name-matched.
 */
private val tabStyleToKit by lazy {
    TabStyle.entries.map { InternalTabStyle.valueOf(it.name) }
}

private val tabStyleToOld by lazy {
    InternalTabStyle.entries.map { TabStyle.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabStyle.toKit(): InternalTabStyle = tabStyleToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabStyle.toOld(): TabStyle = tabStyleToOld[this.ordinal]

/**
 * ThemeBuilder wrapper: toKit returns the kit builder held by the old one, so calls made on either
 * side act on that same kit object.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ThemeBuilder.toKit(): InternalThemeBuilder = this.kit

/**
 * Builds an old-type ThemeBuilder wrapper from the kit builder via KitCompat.old.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalThemeBuilder.toOld(): ThemeBuilder = KitCompat.old(this) { ThemeBuilder(this) }

/**
 * ThemeStyle table over the old entries, matched by name to the kit entries.
 */
private val themeStyleToKit by lazy {
    ThemeStyle.entries.map { InternalThemeStyle.valueOf(it.name) }
}

/**
 * Reverse ThemeStyle table over the kit entries.
 */
private val themeStyleToOld by lazy {
    InternalThemeStyle.entries.map { ThemeStyle.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ThemeStyle.toKit(): InternalThemeStyle = themeStyleToKit[this.ordinal]

/**
 * Conversions between the `org.melmevik.design.ui` kit types and their legacy
 * `org.melmevik.oneconfig.api.ui.v1` equivalents.
 *
 * Enum conversions go through lazily built tables indexed by the source
 * value's ordinal, matching entries by name.
 */


@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.theme.ThemeStyle.toOld(): ThemeStyle =
    themeStyleToOld[ordinal]

/**
 * Builds an old-type ToastHandle wrapper from the kit handle through KitCompat.old.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToastHandle.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ToastHandle =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ToastHandle(this) }

/**
 * Returns the kit handle held by the old wrapper. No copy is made.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ToastHandle.toKit(): ToastHandle = kit

/**
 * icon, iconColor and borderColor are passed positionally without conversion, so both ToastStyle
 * constructors must keep this order.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToastStyle.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ToastStyle =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ToastStyle(icon, iconColor, borderColor) }

/**
 * Reverse ToastStyle copy with the same three positional values.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ToastStyle.toKit(): ToastStyle =
    KitCompat.kit(this) { ToastStyle(icon, iconColor, borderColor) }

/**
 * The kit-to-old table is declared before the old-to-kit one here. That order does not matter,
 * because each lazy table is built independently on its own first access.
 */
private val toggleControlToOld by lazy {
    org.melmevik.design.ui.components.ToggleControl.entries
        .map { ToggleControl.valueOf(it.name) }
}
private val toggleControlToKit by lazy {
    ToggleControl.entries
        .map { org.melmevik.design.ui.components.ToggleControl.valueOf(it.name) }
}
/**
 * Indexes the ToggleControl table by kit ordinal.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ToggleControl.toOld(): ToggleControl =
    toggleControlToOld[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToggleControl.toKit(): org.melmevik.design.ui.components.ToggleControl =
    toggleControlToKit[ordinal]

/**
 * TooltipPlacement tables follow the same name-matched pattern, with the reverse direction
 * declared first.
 */
private val tooltipPlacementToOld by lazy {
    org.melmevik.design.ui.components.TooltipPlacement.entries
        .map { TooltipPlacement.valueOf(it.name) }
}
private val tooltipPlacementToKit by lazy {
    TooltipPlacement.entries
        .map { org.melmevik.design.ui.components.TooltipPlacement.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.TooltipPlacement.toOld(): TooltipPlacement =
    tooltipPlacementToOld[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TooltipPlacement.toKit(): org.melmevik.design.ui.components.TooltipPlacement =
    tooltipPlacementToKit[ordinal]

/**
 * UiSound tables, also used for each sound slot that RadialMenuSounds converts, so a renamed sound
 * breaks those conversions on first use.
 */
private val uiSoundToOld by lazy {
    org.melmevik.design.ui.components.UiSound.entries
        .map { UiSound.valueOf(it.name) }
}
private val uiSoundToKit by lazy {
    UiSound.entries
        .map { org.melmevik.design.ui.components.UiSound.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.UiSound.toOld(): UiSound =
    uiSoundToOld[ordinal]
/**
 * Example: the old UiSound at ordinal 2 returns slot 2 of uiSoundToKit, the kit UiSound with the
 * same name.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun UiSound.toKit(): org.melmevik.design.ui.components.UiSound =
    uiSoundToKit[ordinal]
