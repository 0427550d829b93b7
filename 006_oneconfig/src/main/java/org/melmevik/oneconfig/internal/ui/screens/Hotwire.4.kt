/*
 * Shows a centered prompt card whose confirm button stays disabled during a countdown from the
 * prompt's wait, and builds a remembered download watch that polls the bridge. The card keeps its
 * countdown in remembered int state that a LaunchedEffect coroutine decrements. The watch's effect
 * resets it whenever its active flag or tag changes, then polls about every 100 ms while active.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.TextButtonContent
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.shell.pageGutter
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
fun OpeningPromptCard(prompt: HotwireBridge.OpeningPrompt, onDone: () -> Unit) {
    val theme = LocalTheme.current
    // Remembered without keys, so recomposition keeps the count, and a later prompt with a
    // different waitSeconds does not restart it.
    val wait = remember { mutableIntStateOf(prompt.waitSeconds) }
    // count the wait down once per second until it reaches zero
    LaunchedEffect(Unit) {
        // If waitSeconds is zero or negative the loop never runs and the button is enabled at
        // once. With 3 the count goes 2, 1, 0 over about three seconds, then the effect ends.
        while (wait.intValue > 0) {
            delay(1000)
            wait.intValue -= 1
        }
    }
    // The title and lines are joined with single spaces, so title "A" with lines ["b", "c"] gives
    // "A b c".
    Announce((listOf(prompt.title) + prompt.lines).joinToString(" "))
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = pageGutter),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.widthIn(max = 560.dp),
            contentPadding = PaddingValues(24.dp),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    text = prompt.title,
                    color = theme.themeColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                for (line in prompt.lines) {
                    Text(
                        text = line,
                        color = theme.themeColors.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 20.sp,
                    )
                }
                // With 2 seconds left the disabled button reads "Please wait… 2s". At zero it
                // turns enabled and shows the prompt's confirmLabel.
                val waiting = wait.intValue > 0
                TextButton(
                    onClick = onDone,
                    enabled = !waiting,
                    modifier = Modifier.padding(top = 4.dp),
                    entrance = false,
                ) { TextButtonContent(if (waiting) "Please wait… ${wait.intValue}s" else prompt.confirmLabel) }
            }
        }
    }
}

/**
 * Polls the bridge's download progress for [tag] while [active] and keeps the watch's
 * progress and shown fraction up to date.
 */
@Composable
internal fun rememberDownloadWatch(
    bridge: HotwireBridge,
    tag: String,
    active: Boolean = true,
): DownloadWatch {
    val w = remember { DownloadWatch() }
    // A change to active or tag cancels the running loop and starts a new one. With active false
    // the watch is only reset and stays at null progress and 0 fraction.
    LaunchedEffect(active, tag) {
        // reset on (re)start
        w.progress = null
        w.fraction = 0f
        while (active) {
            val p = bridge.downloadProgress(tag)
            // shownAfter is handed the previous progress and fraction, so it must run before the
            // next line overwrites progress. A null reading from the bridge gives 0.
            w.fraction = p?.shownAfter(w.progress, w.fraction) ?: 0f
            w.progress = p
            delay(100)
        }
    }
    return w
}
