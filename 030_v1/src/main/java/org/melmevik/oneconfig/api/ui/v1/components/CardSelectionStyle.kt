/*
 * A deprecated immutable v1 style for a card's selection ring and fill, whose copy round-trips
 * through the design-ui style type.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/** @see org.melmevik.design.ui.components.CardSelectionStyle — moved to design-ui. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.CardSelectionStyle. This will be removed in a later release.",
    ReplaceWith("CardSelectionStyle", "org.melmevik.design.ui.components.CardSelectionStyle"),
)
/**
 * The defaults are a 2 dp ring, a fill alpha of 0.08, no gap and the accent ring tone.
 */
@ExperimentalOneConfigUiApi
@Immutable
class CardSelectionStyle(
    val ringWidth: Dp = 2.dp,
    val fillAlpha: Float = 0.08f,
    val gap: Dp = 0.dp,
    val ringTone: SelectionRingTone = SelectionRingTone.Accent,
) {
    /**
     * Converts to the design-ui style with toKit, copies it positionally, then converts back with
     * toOld. Because ringWidth and gap are both Dp, the argument order must match the target
     * copy's parameters.
     */
    fun copy(
        ringWidth: Dp = this.ringWidth,
        fillAlpha: Float = this.fillAlpha,
        gap: Dp = this.gap,
        ringTone: SelectionRingTone = this.ringTone,
    ): CardSelectionStyle =
        this.toKit().copy(
            ringWidth, fillAlpha, gap, ringTone.toKit(),
        ).toOld()
}
