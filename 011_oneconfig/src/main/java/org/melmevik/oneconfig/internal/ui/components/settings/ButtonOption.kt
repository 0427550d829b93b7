/*
 * Draws a settings button option. Its label comes from buttonText, or from a translated lookup
 * whose default is "Click", and its width is capped by LocalOptionWidth. When confirmText is set,
 * an ArmedConfirmButton is used with that text as the armed label; otherwise a plain TextButton is
 * used. Either way the action runs data.runnable if one is present.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import org.melmevik.design.ui.components.ArmedConfirmButton
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.settings.ButtonOptionData
import org.melmevik.oneconfig.internal.ui.components.translated

@Composable
internal fun ButtonOption(data: ButtonOptionData) {
    // The single-argument form always passes enabled = true.
    ButtonOption(data, true)
}

@Composable
internal fun ButtonOption(data: ButtonOptionData, enabled: Boolean) {
    val text = data.buttonText?.asStyledLabel()
        ?: AnnotatedString(translated("oneconfig.option.button.default", "Click"))
    val confirmText = data.confirmText?.asStyledLabel()
    val maxWidth = LocalOptionWidth.current
    val modifier = Modifier.widthIn(max = maxWidth)
    if (confirmText != null) {
        ArmedConfirmButton(
            text = text,
            onConfirm = remember(data) { { data.runnable?.run() } },
            modifier = modifier,
            armedText = confirmText,
            style = ControlStyle.Primary,
            enabled = enabled,
        )
    } else {
        TextButton(
            text = text,
            onClick = remember(data) { { data.runnable?.run() } },
            modifier = modifier,
            style = ControlStyle.Primary,
            enabled = enabled,
        )
    }
}
