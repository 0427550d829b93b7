/*
 * Lays out editor rows as a 110dp label column beside a content slot that fills the remaining
 * width, and formats colours as opaque hex text; for example ARGB 0x80FF8800 masked with 0xFFFFFF
 * gives 0xFF8800, printed as "#FF8800", and "%06X" zero-pads small values such as blue to
 * "#0000FF".
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

private val EditorLabelWidth = 110.dp
/**
 * The label box is fixed at this height, so its centred text lines up with a single control line.
 */
private val EditorControlHeight = 48.dp

/** Lays out a label beside a content slot. */
@Composable
private fun EditorRow(label: String, content: @Composable () -> Unit) {
    // With top alignment, the label stays beside the first 48dp of content even when the content
    // grows taller.
    Row(verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .width(EditorLabelWidth)
                .height(EditorControlHeight),
            contentAlignment = Alignment.CenterStart
        ) {
            // Colour and size come from LocalTheme, so the label follows the active theme.
            Text(
                text = label,
                color = LocalTheme.current.textColorSecondary,
                fontSize = LocalTheme.current.typography.label.fontSize
            )
        }
        // Controls occupy the remaining width.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}

/** "#RRGGBB" with the alpha channel dropped. */
private fun opaqueHex(color: Color): String = "#%06X".format(color.toArgb() and 0xFFFFFF)
