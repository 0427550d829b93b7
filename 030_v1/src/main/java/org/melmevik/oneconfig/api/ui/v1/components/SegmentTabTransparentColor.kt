package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color

/**
 * Colour provider for the segmented tab that always yields a fully transparent colour.
 */
internal object SegmentTabTransparentColor : () -> Color {
    /**
     * As an object, one instance serves every caller with nothing allocated per call.
     */
    override fun invoke(): Color = Color.Transparent
}
