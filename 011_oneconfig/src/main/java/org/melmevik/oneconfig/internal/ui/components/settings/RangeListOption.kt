/*
 * Renders a setting that edits a list of numeric ranges, one row per range, on top of list-entry
 * state built from the data's range getter and setter. Each row shows either a slider with
 * fixed-width spinners or two separated spinners that split the row, chosen by the data's style.
 * Row edits go back through the state by entry id, and new entries start at the full min-to-max
 * span.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.RangeSlider
import org.melmevik.oneconfig.internal.ui.api.settings.RangeListOptionData
import org.melmevik.oneconfig.internal.ui.api.settings.RangeOptionData

@Composable
fun RangeListOption(data: RangeListOptionData) {
    val prop = data.prop
    // The writer lambda sorts each pair before storing, so a row left at start 8 and end 3 is
    // saved as 3 to 8.
    val state = rememberListEntries(
        prop,
        { data.ranges() },
        // store every range with its bounds in ascending order
        { ranges -> data.setRanges(ranges.map { (start, end) -> minOf(start, end) to maxOf(start, end) }) }
    )

    // Remembered so spinnerStep runs again only when step, min or max changes.
    val step = remember(data.step, data.min, data.max) {
        spinnerStep(data.step, data.min, data.max)
    }

    ListOptionContainer(
        state = state,
        reorderable = data.reorderable,
        maxEntries = data.maxEntries,
        addText = data.addText,
        onAdd = { state.add(data.min to data.max) },
    ) { entry, _ ->
        val (start, end) = entry.value
        RangeEntry(
            data = data,
            start = start,
            end = end,
            step = step,
            onValueChange = { newStart, newEnd -> state.update(entry.id, newStart to newEnd) },
        )
    }
}

@Composable
private fun RowScope.RangeEntry(
    data: RangeListOptionData,
    start: Float,
    end: Float,
    step: Float,

    onValueChange: (start: Float, end: Float) -> Unit,
) {
    // Only the slider style gets a slider. Any other style takes the spinner-only branch below.
    if (data.style == RangeOptionData.Style.Slider) {
        // The slider gets the raw data.step, while the spinners get the derived step.
        RangeSlider(
            start = start,
            end = end,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            range = data.min..data.max,
            step = data.step,
            size = ControlSize.Compact,
        )
        RangeSpinners(
            start = start,
            end = end,
            onValueChange = onValueChange,
            min = data.min,
            max = data.max,
            step = step,
            width = 56.dp,
            format = data.format,
        )
    } else {
        BoxWithConstraints(Modifier.weight(1f)) {
            // both spinners share the width left beside the separator
            val spinnerWidth = (maxWidth - RangeSeparatorWidth) / 2
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                RangeSpinners(
                    start = start,
                    end = end,
                    onValueChange = onValueChange,
                    min = data.min,
                    max = data.max,
                    step = step,
                    width = spinnerWidth,
                    format = data.format,
                    separated = true,
                )
            }
        }
    }
}
