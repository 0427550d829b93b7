package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.ScrollState
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion

/**
 * Smoothly scrolls [scrollState] to its end - unless reduced motion is on,
 * in which case it snaps.
 */
internal suspend fun scrollToEnd(scrollState: ScrollState) {
    // The target is maxValue at call time; snapping avoids any animation under reduced motion.
    if (Motion.reduced) scrollState.scrollTo(scrollState.maxValue)
    else scrollState.animateScrollTo(scrollState.maxValue)
}
