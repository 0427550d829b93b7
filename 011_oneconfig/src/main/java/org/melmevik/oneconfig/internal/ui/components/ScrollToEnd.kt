/*
 * Scrolls a ScrollState to its maximum offset, captured once before scrolling starts.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.ScrollState
import org.melmevik.design.ui.a11y.Motion

internal suspend fun scrollToEnd(scroll: ScrollState) {
    val target = scroll.maxValue
    // Reduced motion jumps there instantly; otherwise the scroll animates.
    if (Motion.reduced) scroll.scrollTo(target) else scroll.animateScrollTo(target)
}
