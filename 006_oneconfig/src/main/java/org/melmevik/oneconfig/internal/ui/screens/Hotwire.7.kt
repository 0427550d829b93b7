package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Card body of the opening prompt: title, description lines and the two answer buttons.
 * Both buttons stay disabled while [wait] counts down; the accept button shows the remaining count.
 */
@Composable
private fun BoxScope.openingPromptCardContent(
    prompt: HotwireBridge.OpeningPrompt,
    theme: UITheme,
    onDone: () -> Unit,
    wait: MutableIntState,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(prompt.title, fontSize = 18.sp, align = TextAlign.Center, color = theme.textColor)
        // An empty list leaves just the title and buttons.
        prompt.lines.forEach {
            Text(it, fontSize = 13.sp, align = TextAlign.Center, color = theme.textColor)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With wait at 3 the label reads "<acceptText> (3)"; the buttons enable only when wait
            // is exactly 0.
            TextButton(
                label = if (wait.intValue > 0) "${prompt.acceptText} (${wait.intValue})" else prompt.acceptText,
                onClick = { prompt.accept(); onDone() },
                style = ControlStyle.Primary,
                enabled = wait.intValue == 0,
                spokenText = spokenWith(prompt.acceptText, listOf(prompt.title) + prompt.lines),
            )
            TextButton(
                label = prompt.openHotwireText,
                onClick = { prompt.acceptAndOpenHotwire(); onDone() },
                enabled = wait.intValue == 0,
                spokenText = spokenWith(prompt.openHotwireText, listOf(prompt.title) + prompt.lines),
            )
        }
    }
}

/**
 * Focus handler for a switch bar entry: speaks [message] when the switch gains focus in keyboard mode.
 */
private fun onSwitchBarFocusChanged(message: String, state: FocusState) {
    // Speaks only on gaining focus, never on losing it, and only in keyboard mode so pointer
    // clicks stay silent; interrupt cuts off any speech already playing.
    if (state.isFocused && A11y.keyboardMode) A11y.say(message, interrupt = true)
}
