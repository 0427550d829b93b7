/*
 * Lays out a label and its value as one row that accessibility services read as a single merged
 * item, either stacked in a column or side by side in a row. Both layouts read the theme once and
 * share the small text style, with a muted color for the label and the main text color for the
 * value; the side-by-side form caps the label width and gives the value the rest.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Maximum width of the label when it is shown side by side with its value.
 */
private val KEY_VALUE_LABEL_MAX = 220.dp

/**
 * A two-column "label → value" row.
 *
 * @param stacked `false` (default) = side-by-side label/value. `true` = label above value,
 *   with [value] filling the full width.
 */
@ExperimentalDesignUiApi
@Composable
fun KeyValueRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    maxValueLines: Int = Int.MAX_VALUE,
    stacked: Boolean = false,
) {
    val theme = PolyTheme.current
    val style = theme.typography.small
    // Stacked form puts the label above the value with an xxs gap.
    if (stacked) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                // Merge label and value into a single semantics node.
                .semantics(mergeDescendants = true) {},
            verticalArrangement = Arrangement.spacedBy(theme.spacing.xxs),
            horizontalAlignment = Alignment.Start,
        ) {
            LayoutText(label, style = style, color = theme.mutedText)
            // Only the value receives maxValueLines; the label is passed no line limit in either
            // layout.
            LayoutText(value, style = style, color = theme.textColor, modifier = Modifier.fillMaxWidth(), maxLines = maxValueLines)
        }
        // Returning here keeps the Row below from also being emitted under the Column.
        return
    }
    // Top alignment keeps the first line of a multi-line value level with the label.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // Merge label and value into a single semantics node.
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.l),
        verticalAlignment = Alignment.Top,
    ) {
        // The label is held to at most 220dp, so a label wanting 300dp is measured within 220dp.
        LayoutText(
            label,
            style = style,
            color = theme.mutedText,
            modifier = Modifier.widthIn(max = KEY_VALUE_LABEL_MAX),
        )
        // Weighted after the label is measured, so in a 400dp row with a 220dp label the value
        // gets 400 − 220 − spacing l.
        LayoutText(
            value,
            style = style,
            color = theme.textColor,
            // Value takes the remaining width of the row.
            modifier = Modifier.weight(1f),
            maxLines = maxValueLines,
            // Right-align the value lines.
            textAlign = TextAlign.End,
        )
    }
}
