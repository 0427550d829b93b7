package org.melmevik.oneconfig.api.ui.v1.internal.compat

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

/** To [OneConfigShapes]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolyShapes.toOld(): OneConfigShapes = KitCompat.old(this) {
    // Arguments are passed by position, so both constructors must declare these six values in this
    // same order. A swap between two parameters of matching type would still compile.
    OneConfigShapes(small, medium, large, field, pill, circle)
}

/** To [PolySpacing]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigSpacing.toKit(): PolySpacing = KitCompat.kit(this) {
    // The eight spacing values are positional too, so they depend on the same parameter order in
    // both constructors.
    PolySpacing(xxs, xs, s, m, l, xl, xxl, pageGutter)
}

/** To [OneConfigSpacing]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PolySpacing.toOld(): OneConfigSpacing = KitCompat.old(this) {
    OneConfigSpacing(xxs, xs, s, m, l, xl, xxl, pageGutter)
}

/** To [PolyTypography]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OneConfigTypography.toKit(): PolyTypography = KitCompat.kit(this) {
    // Named arguments map all seventeen styles by name, so the parameter order of either
    // constructor does not matter here.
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
 * Each table is indexed by the source entry's ordinal, because entries lists values in ordinal
 * order. Each slot holds the target entry with the same name, so the two enums may declare their
 * entries in different orders. valueOf throws IllegalArgumentException if a name has no
 * counterpart, and since the table is lazy that happens on the first conversion in that direction,
 * not at class load.
 */
private val overlayLayerToOld by lazy { org.melmevik.design.ui.components.OverlayLayer.entries.map { OverlayLayer.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.OverlayLayer]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OverlayLayer.toKit(): org.melmevik.design.ui.components.OverlayLayer = overlayLayerToKit[ordinal]
/** To [OverlayLayer]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.OverlayLayer.toOld(): OverlayLayer = overlayLayerToOld[ordinal]

/**
 * For example, if the old enum lists A, B and the kit enum lists B, A, this table is [kit A, kit
 * B], so old B (ordinal 1) maps to kit B.
 */
private val overlayToneToKit by lazy { OverlayTone.entries.map { org.melmevik.design.ui.components.OverlayTone.valueOf(it.name) } }
private val overlayToneToOld by lazy { org.melmevik.design.ui.components.OverlayTone.entries.map { OverlayTone.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.OverlayTone]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun OverlayTone.toKit(): org.melmevik.design.ui.components.OverlayTone = overlayToneToKit[ordinal]
/** To [OverlayTone]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.OverlayTone.toOld(): OverlayTone = overlayToneToOld[ordinal]

private val paneSideToKit by lazy { PaneSide.entries.map { org.melmevik.design.ui.components.PaneSide.valueOf(it.name) } }
private val paneSideToOld by lazy { org.melmevik.design.ui.components.PaneSide.entries.map { PaneSide.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.PaneSide]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun PaneSide.toKit(): org.melmevik.design.ui.components.PaneSide = paneSideToKit[ordinal]
/** To [PaneSide]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.PaneSide.toOld(): PaneSide = paneSideToOld[ordinal]

private val placementToKit by lazy { Placement.entries.map { org.melmevik.design.ui.components.Placement.valueOf(it.name) } }
private val placementToOld by lazy { org.melmevik.design.ui.components.Placement.entries.map { Placement.valueOf(it.name) } }

/** To [org.melmevik.design.ui.components.Placement]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun Placement.toKit(): org.melmevik.design.ui.components.Placement = placementToKit[ordinal]
/** To [Placement]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.Placement.toOld(): Placement = placementToOld[ordinal]

/**
 * The two directions are built separately, so an entry that exists in only one enum breaks only
 * conversions out of that enum.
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
    // These arguments are positional, so both item constructors must keep label, icon, detail,
    // enabled, dot and drawIcon in this order.
    RadialMenuItem(label, icon, detail, enabled, dot, drawIcon)
}

/** To [org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuItem.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem = KitCompat.old(this) {
    org.melmevik.oneconfig.api.ui.v1.components.RadialMenuItem(label, icon, detail, enabled, dot, drawIcon)
}

/** To [RadialMenuSounds]. */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds.toKit(): RadialMenuSounds = KitCompat.kit(this) {
    // Safe calls keep an unset sound as null instead of failing. Each set sound goes through its
    // own toKit conversion.
    RadialMenuSounds(open?.toKit(), highlight?.toKit(), select?.toKit(), dismiss?.toKit())
}
