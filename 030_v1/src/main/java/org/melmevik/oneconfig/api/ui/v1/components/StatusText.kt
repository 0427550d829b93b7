/*
 * Bridges the deprecated status composables to design-ui. rememberStatusMessage asks design-ui to
 * remember a status message and wraps the result with toOld. StatusText converts that wrapper back
 * with toKit before rendering. Callers therefore obtain the state from rememberStatusMessage, call
 * show or clear on it, and pass the same object to StatusText.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.StatusText as designStatusText
import org.melmevik.design.ui.components.rememberStatusMessage as designRememberStatusMessage
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberStatusMessage. This will be removed in a later release.",
    replaceWith = ReplaceWith("rememberStatusMessage(durationMillis = durationMillis)", imports = ["org.melmevik.design.ui.components.rememberStatusMessage"]),
)
/**
 * durationMillis defaults to 2_000L, which is 2000 milliseconds, and is passed unchanged to the
 * design-ui version.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun rememberStatusMessage(durationMillis: Long = 2_000L): StatusMessage =
    designRememberStatusMessage(durationMillis).toOld()

/**
 * Renders a [StatusMessage]'s current text.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.StatusText. This will be removed in a later release.",
    replaceWith = ReplaceWith("StatusText(state = state, modifier = modifier)", imports = ["org.melmevik.design.ui.components.StatusText"]),
)
@ExperimentalOneConfigUiApi
@Composable
public fun StatusText(
    state: StatusMessage,
    modifier: Modifier = Modifier,
) {
    // modifier is forwarded as given; only the state needs converting.
    designStatusText(state.toKit(), modifier)
}
