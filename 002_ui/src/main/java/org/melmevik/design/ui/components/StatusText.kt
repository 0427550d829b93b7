package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Builds a [StatusMessage] that clears itself [durationMillis] after each publish, measured from the
 * same publish. A publish while another message is showing resets that countdown rather than waiting
 * for the old one to expire.
 */
@ExperimentalDesignUiApi
@Composable
fun rememberStatusMessage(durationMillis: Long = 2_000L): StatusMessage {
    val state = remember { StatusMessage() }
    // Keying the effect on serial cancels a pending delay and starts a fresh one whenever serial
    // changes.
    val serial = state.serial
    LaunchedEffect(state, serial, durationMillis) {
        // Null text starts no timer, and a durationMillis of zero or less never clears the message
        // automatically.
        if (state.text != null && durationMillis > 0) {
            delay(durationMillis)
            state.clear()
        }
    }
    return state
}

/** A line of status text. Bind it with [rememberStatusMessage] to show, clear, or timeout without extra wiring. */
@ExperimentalDesignUiApi
@Composable
fun StatusText(
    state: StatusMessage,
    modifier: Modifier = Modifier,
) {
    val theme = PolyTheme.current
    val message = state.text
    // Keep the last shown text and tone so it can fade out after the message clears, instead of vanishing.
    val last = remember { arrayOf("" to StatusTone.Info) }
    // Only overwritten while a message is present, so the cleared text and tone stay in place
    // during the fade-out.
    if (message != null) last[0] = message to state.tone
    val (text, tone) = last[0]
    // Fades to 0 on clear, while the retained text from last stays drawn until it is invisible.
    val alpha by Motion.animateFloatAsState(if (message != null) 1f else 0f, Motion.tweenSpec(Motion.standard), label = "statusText")
    // A11y: announce the current message; the text below is also a Polite live region.
    Announce(message)
    // Info uses the theme's secondary text color; every other tone, Neutral included, takes its
    // color from toastColor.
    val color = if (tone == StatusTone.Info) theme.textColorSecondary else toastColor(tone)
    Text(
        text = text,
        modifier = modifier
            .graphicsLayer { this.alpha = alpha }
            .semantics { liveRegion = LiveRegionMode.Polite },
        color = color,
        style = theme.typography.small,
        // One line, truncated with an ellipsis when it does not fit.
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
