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

// Kit conversions. Each bridge type defines both directions; call sites use
// `it.toKit()` / `it.toOld()`. Enum types are mapped by entry name, cached in
// lists indexed by ordinal.

// ---- A11y ----

private val a11yRoleToKit: List<org.melmevik.design.ui.a11y.A11yRole>
    by lazy { A11yRole.entries.map { org.melmevik.design.ui.a11y.A11yRole.valueOf(it.name) } }

/**
 * Index is the kit entry's ordinal, so this list has one slot per kit entry. If a kit entry name
 * has no old counterpart, valueOf throws IllegalArgumentException on the first toOld call, not
 * when the class loads.
 */
private val a11yRoleToOld: List<A11yRole>
    by lazy { org.melmevik.design.ui.a11y.A11yRole.entries.map { A11yRole.valueOf(it.name) } }

/**
 * The lookup list is built on the first call. The default lazy mode computes it once, even when
 * several threads call at the same time.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun A11yRole.toKit(): org.melmevik.design.ui.a11y.A11yRole = a11yRoleToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.a11y.A11yRole.toOld(): A11yRole = a11yRoleToOld[ordinal]

// ---- Direct-copy components ----

private val arrowDirectionToKit: List<org.melmevik.design.ui.components.ArrowDirection>
    by lazy { ArrowDirection.entries.map { org.melmevik.design.ui.components.ArrowDirection.valueOf(it.name) } }

/**
 * Entries are matched by name, not by position, so the two enums may declare the same names in
 * different orders.
 */
private val arrowDirectionToOld: List<ArrowDirection>
    by lazy { org.melmevik.design.ui.components.ArrowDirection.entries.map { ArrowDirection.valueOf(it.name) } }

/**
 * Every old ArrowDirection entry must also exist in the kit enum, or building the list fails with
 * IllegalArgumentException on first use.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ArrowDirection.toKit(): org.melmevik.design.ui.components.ArrowDirection = arrowDirectionToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ArrowDirection.toOld(): ArrowDirection = arrowDirectionToOld[ordinal]

/**
 * The three colour fields carry over unchanged; the copy is built inside KitCompat.kit.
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
 * This mirrors toKit field for field, so a round trip keeps container, content and border.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeColors.toOld(): BadgeColors = KitCompat.old(this) {
    BadgeColors(
        container = container,
        content = content,
        border = border,
    )
}

private val badgeStyleToKit: List<org.melmevik.design.ui.components.BadgeStyle>
    by lazy { BadgeStyle.entries.map { org.melmevik.design.ui.components.BadgeStyle.valueOf(it.name) } }

private val badgeStyleToOld: List<BadgeStyle>
    by lazy { org.melmevik.design.ui.components.BadgeStyle.entries.map { BadgeStyle.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun BadgeStyle.toKit(): org.melmevik.design.ui.components.BadgeStyle = badgeStyleToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeStyle.toOld(): BadgeStyle = badgeStyleToOld[ordinal]

private val badgeToneToKit: List<org.melmevik.design.ui.components.BadgeTone>
    by lazy { BadgeTone.entries.map { org.melmevik.design.ui.components.BadgeTone.valueOf(it.name) } }

private val badgeToneToOld: List<BadgeTone>
    by lazy { org.melmevik.design.ui.components.BadgeTone.entries.map { BadgeTone.valueOf(it.name) } }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun BadgeTone.toKit(): org.melmevik.design.ui.components.BadgeTone = badgeToneToKit[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.BadgeTone.toOld(): BadgeTone = badgeToneToOld[ordinal]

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
    // ringTone goes through its own toKit bridge because the two kits use distinct types. The
    // numeric fields are copied as they are.
    org.melmevik.design.ui.components.CardSelectionStyle(
        ringWidth = ringWidth,
        fillAlpha = fillAlpha,
        gap = gap,
        ringTone = ringTone.toKit(),
    )
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.CardSelectionStyle.toOld(): CardSelectionStyle = KitCompat.old(this) {
    // ringTone is converted back with toOld; ringWidth, fillAlpha and gap pass through unchanged.
    CardSelectionStyle(
        ringWidth = ringWidth,
        fillAlpha = fillAlpha,
        gap = gap,
        ringTone = ringTone.toOld(),
    )
}

private val centeredPanelSurfaceToKit: List<org.melmevik.design.ui.components.CenteredPanelSurface>
    by lazy { CenteredPanelSurface.entries.map { org.melmevik.design.ui.components.CenteredPanelSurface.valueOf(it.name) } }

private val centeredPanelSurfaceToOld: List<CenteredPanelSurface>
    by lazy { org.melmevik.design.ui.components.CenteredPanelSurface.entries.map { CenteredPanelSurface.valueOf(it.name) } }

/**
 * Adding an entry to only one of the two enums breaks the lookup in that direction the first time
 * it is used.
 */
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
 * The old request keeps this kit instance, so calling toKit on the result hands back the same
 * object rather than a copy.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ConfirmRequest.toOld(): ConfirmRequest = KitCompat.old(this) { ConfirmRequest(this) }
