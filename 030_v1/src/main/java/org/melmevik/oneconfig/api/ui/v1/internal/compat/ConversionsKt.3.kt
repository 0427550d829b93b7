package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.design.ui.components.ToastHandle
import org.melmevik.design.ui.components.ToastStyle
import org.melmevik.oneconfig.api.ui.v1.components.ToggleControl
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.UiSound
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle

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

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToastHandle.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ToastHandle =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ToastHandle(this) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ToastHandle.toKit(): ToastHandle = kit

/**
 * Only icon, iconColor and borderColor are passed to the old style's constructor.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToastStyle.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ToastStyle =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ToastStyle(icon, iconColor, borderColor) }

/**
 * Builds a kit style from the same three fields.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ToastStyle.toKit(): ToastStyle =
    KitCompat.kit(this) { ToastStyle(icon, iconColor, borderColor) }

/**
 * Index i holds the old entry named like the kit entry with ordinal i, so the two enums may
 * declare entries in different orders. A kit entry with no same-named old entry makes valueOf
 * throw IllegalArgumentException on first use.
 */
private val toggleControlToOld by lazy {
    org.melmevik.design.ui.components.ToggleControl.entries
        .map { ToggleControl.valueOf(it.name) }
}
/**
 * Reverse table, indexed by the old ordinal. Every old entry must exist by name in the kit enum.
 */
private val toggleControlToKit by lazy {
    ToggleControl.entries
        .map { org.melmevik.design.ui.components.ToggleControl.valueOf(it.name) }
}
/**
 * Plain ordinal lookup, correct only because the table was built from this same enum's entries in
 * declaration order.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ToggleControl.toOld(): ToggleControl =
    toggleControlToOld[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ToggleControl.toKit(): org.melmevik.design.ui.components.ToggleControl =
    toggleControlToKit[ordinal]

/**
 * Built like the toggle tables: indexed by source ordinal, matched by name.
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
 * Same name-matching rule, so a sound added to one enum only fails the first conversion in that
 * direction.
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
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun UiSound.toKit(): org.melmevik.design.ui.components.UiSound =
    uiSoundToKit[ordinal]
