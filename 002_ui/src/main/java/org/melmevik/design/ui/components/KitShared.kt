package org.melmevik.design.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.a11y.notFocusable

/**
 * Consumes clicks without any indication and keeps the element out of focus traversal.
 */
@Composable
internal fun Modifier.swallowClicks(): Modifier =
    this
        .notFocusable()
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = {},
        )
