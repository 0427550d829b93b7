/*
 * Converts the Focus token numbers to dp for the ring stroke widths and the ring-to-element gap
 * used by PolyFocusRing.
 */
package org.melmevik.design.ui.host

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.tokens.Focus

/** The shared focus-ring stroke metrics. */
internal object FocusRingDefaults {
    val width: Dp = Focus.RING.dp
    val highContrastWidth: Dp = Focus.RING_HIGH_CONTRAST.dp
    val gap: Dp = Focus.GAP.dp
}
