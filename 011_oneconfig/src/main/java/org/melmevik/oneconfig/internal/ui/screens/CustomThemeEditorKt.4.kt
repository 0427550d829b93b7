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
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.components.Text

/** A labelled editor row: the label in a fixed-width cell, the control filling the remaining width. */
@Composable
private fun EditorRow(label: String, content: @Composable () -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        // Label cell takes the control's height so it centres against a single-line control; with
        // Top alignment, taller content keeps the label beside its first line.
        Box(Modifier.width(EditorLabelWidth).height(EditorControlHeight), contentAlignment = Alignment.CenterStart) {
            Text(label, color = LocalTheme.current.textColorSecondary, fontSize = LocalTheme.current.typography.label.fontSize)
        }
        // weight(1f) gives the control all width left after the fixed label cell.
        Box(Modifier.weight(1f)) { content() }
    }
}

/** Opaque `#RRGGBB` rendering of a colour (alpha dropped). */
private fun opaqueHex(color: Color): String = String.format("#%06X", color.toArgb() and 0xFFFFFF)
