package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Selection treatment for a [Card]. Design-system selection defaults live in [SelectionDefaults]
 * ([SelectionDefaults.Card]). The [selectableCard] modifier passes this style straight through.
 *
 * @property ringWidth Stroke width of the selection ring.
 * @property fillAlpha Alpha of the selection fill tint.
 * @property gap Padding between the outer surface and the ring: `0.dp` is flush.
 * @property ringTone Which channel colours the ring; [SelectionRingTone.Accent] by default.
 */
@ExperimentalDesignUiApi
@Immutable
class CardSelectionStyle(
    val ringWidth: Dp = 2.dp,
    val fillAlpha: Float = 0.08f,
    val gap: Dp = 0.dp,
    val ringTone: SelectionRingTone = SelectionRingTone.Accent,
) {
    /**
     * Written by hand because this is not a data class. Fields not passed keep their current
     * values, so SelectionDefaults.Card.copy(gap = 2.dp) changes only the gap.
     */
    fun copy(
        ringWidth: Dp = this.ringWidth,
        fillAlpha: Float = this.fillAlpha,
        gap: Dp = this.gap,
        ringTone: SelectionRingTone = this.ringTone,
    ): CardSelectionStyle = CardSelectionStyle(ringWidth, fillAlpha, gap, ringTone)
}
