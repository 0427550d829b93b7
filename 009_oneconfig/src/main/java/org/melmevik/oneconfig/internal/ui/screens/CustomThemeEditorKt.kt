/*
 * Lays out one labeled editor row: a secondary-colored label in a fixed-size cell on the left,
 * with caller-supplied control content filling the rest of the width.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
private fun EditorRow(label: String, content: @Composable () -> Unit) {
    // Top alignment keeps the label level with the top of controls taller than EditorControlHeight
    // rather than their middle.
    Row(verticalAlignment = Alignment.Top) {
        // The label is vertically centered against the control via a fixed-height box.
        Box(modifier = Modifier.width(EditorLabelWidth).height(EditorControlHeight), contentAlignment = Alignment.CenterStart) {
            Text(text = label, color = LocalTheme.current.textColorSecondary, fontSize = 13.sp)
        }
        // Weight 1f gives content all width left after the fixed label column, so controls start
        // at the same x in every row.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) { content() }
    }
}
