package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.a11y.notFocusable

/**
 * Makes a container inert to pointer interaction and keyboard focus by swallowing
 * clicks on a no-ripple interaction source, so clicks inside it don't fall through to
 * whatever lies beneath. Keyboard focus is also barred (see [notFocusable]).
 */
@Composable
fun Modifier.swallowClicks(): Modifier = notFocusable()
    .clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = {},
    )
