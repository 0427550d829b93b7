package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.a11y.notFocusable

/** Alpha a disabled widget renders at. */
internal const val DISABLED_ALPHA = 0.5f

/**
 * A fixed red for `danger` entries.
 */
internal val DangerColor = Color(0xFFE35B5B)

/**
 * Makes the element non-focusable and consumes clicks on it without any indication, so a press doesn't fall
 * through to what lies beneath.
 */
@Composable
internal fun Modifier.swallowClicks(): Modifier = this
    .notFocusable()
    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
