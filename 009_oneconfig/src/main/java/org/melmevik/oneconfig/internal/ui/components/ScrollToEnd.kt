package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.ScrollState

/**
 * Scroll to the end, animated by default, but jumping instantly when [ReducedMotion] is on.
 */
internal suspend fun scrollToEnd(scroll: ScrollState) {
    // maxValue is read once at the start, so growth during the animation is not followed.
    if (ReducedMotion.enabled) scroll.scrollTo(scroll.maxValue) else scroll.animateScrollTo(scroll.maxValue)
}
