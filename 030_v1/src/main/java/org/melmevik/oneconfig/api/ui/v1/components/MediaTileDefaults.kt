package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @suppress Migrated — `MediaTileDefaults` moved to `:design-ui` (org.melmevik.design.ui.components.MediaTileDefaults);
 * thin alias for source compatibility. Removed in a later release.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MediaTileDefaults. This will be removed in a later release.",
    ReplaceWith("MediaTileDefaults", "org.melmevik.design.ui.components.MediaTileDefaults"),
)
/**
 * The four const values are fixed literals compiled into callers, not read from design-ui. Only
 * the two Dp sizes forward. aspectRatio is 16/9 ≈ 1.778.
 */
@ExperimentalOneConfigUiApi
@Suppress("DEPRECATION")
public object MediaTileDefaults {

    /** The 16:9 media aspect ratio (width / height). */
    public const val aspectRatio: Float = 16f / 9f

    /** Backdrop scrim start fraction (leading→trailing). */
    public const val scrimStart: Float = 0.45f

    /** Backdrop scrim end alpha (leading→trailing). */
    public const val scrimAlpha: Float = 0.75f

    /** Card subtitle (year / meta) text alpha. */
    public const val subtitleAlpha: Float = 0.70f

    /** The selection dot's total diameter. */
    public inline val selectDotSize: Dp get() = org.melmevik.design.ui.components.MediaTileDefaults.selectDotSize

    /** The selection dot's surface ring stroke. */
    public inline val selectDotRing: Dp get() = org.melmevik.design.ui.components.MediaTileDefaults.selectDotRing
}
