/*
 * Renders a range setting either as a two-thumb slider beside two small number fields, or as two
 * wider number fields split by a dash. RangeOption holds start and end as state tied to the
 * setting's prop. Every edit from either control goes through one update function, which stores
 * the raw pair and writes it back ordered low to high. RangeSpinners keeps the newest pair in a
 * shared array, so each field's callback can pair its own new value with the other field's current
 * one.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.RangeSlider
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.internal.ui.api.settings.RangeOptionData
import org.melmevik.oneconfig.internal.ui.components.Text
import kotlin.math.max
import kotlin.math.min

/**
 * Also subtracted from the option width in spinner style, so each field gets half of what remains.
 */
val RangeSeparatorWidth = 20.dp

@Composable
internal fun RangeOption(
    data: RangeOptionData,
) {
    val initial = data.read()
    // Falls back to data.min and data.max when read returns null; the state is dropped only when
    // data.prop changes.
    var start by remember(data.prop) { mutableStateOf(initial?.first ?: data.min) }
    var end by remember(data.prop) { mutableStateOf(initial?.second ?: data.max) }
    val step = spinnerStep(data.step, data.min, data.max)

    // State keeps the pair in the order it was entered, but the stored setting is always ordered;
    // for example, update(8, 3) shows 8 and 3 but writes (3, 8).
    fun update(newStart: Float, newEnd: Float) {
        start = newStart
        end = newEnd
        data.write(min(newStart, newEnd), max(newStart, newEnd))
    }

    when (data.style) {
        RangeOptionData.Style.Slider -> Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RangeSlider(
                start = start,
                end = end,
                onValueChange = ::update,
                range = data.min..data.max,
                step = data.step,
                modifier = Modifier
                    .weight(1f, false)
                    .width(LocalOptionWidth.current),
            )
            RangeSpinners(
                start,
                end,
                ::update,
                data.min,
                data.max,
                step,
                80.dp,
                data.format,
            )
        }

        RangeOptionData.Style.Spinner -> Row(
            modifier = Modifier.width(LocalOptionWidth.current),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RangeSpinners(
                start,
                end,
                ::update,
                data.min,
                data.max,
                step,
                (LocalOptionWidth.current - RangeSeparatorWidth) / 2,
                data.format,
                true,
            )
        }
    }
}

@Composable
fun RangeSpinners(
    start: Float,
    end: Float,
    onValueChange: (Float, Float) -> Unit,
    min: Float,
    max: Float,
    step: Float,
    width: Dp,
    format: ((Float) -> String)?,
    separated: Boolean = false,
) {
    // most recent values of both fields, shared by the change and leave callbacks
    val latest = remember { FloatArray(2) }
    // Overwritten on every recomposition, so the remembered callbacks read current values rather
    // than those from the first composition.
    latest[0] = start
    latest[1] = end
    // swaps the two values once a field is left with start above end
    val reorder = remember(latest, onValueChange) {
        {
            // Does nothing when the pair is already ordered, so leaving a field in order sends no
            // change.
            if (latest[0] > latest[1]) {
                // let holds the old end while it is overwritten; for example, [7, 2] becomes [2,
                // 7], and that pair is sent on.
                latest[1].let {
                    latest[1] = latest[0]
                    latest[0] = it
                }
                onValueChange(latest[0], latest[1])
            }
        }
    }

    // While start <= end, this field is limited to min..end; once the pair is inverted, it may
    // reach max until reorder swaps the values on leave.
    NumberField(
        value = start,
        onValueChange = remember(latest, onValueChange) {
            {
                latest[0] = it
                onValueChange(it, latest[1])
            }
        },
        range = min..max,
        step = step,
        stepRange = min..(if (start <= end) end else max),
        width = width,
        format = format,
        fontSize = 13.sp,
        onEditEnd = reorder,
        decimals = 2,
    )
    // Only spinner style passes true; slider style lays out the fields with the row's own spacing.
    if (separated) {
        val theme = localTheme.current
        Box(modifier = Modifier.width(RangeSeparatorWidth), contentAlignment = Alignment.Center) {
            Text("-", color = theme.textColorSecondary, fontSize = theme.typography.label.fontSize)
        }
    }
    NumberField(
        value = end,
        onValueChange = remember(latest, onValueChange) {
            {
                latest[1] = it
                onValueChange(latest[0], it)
            }
        },
        range = min..max,
        step = step,
        stepRange = (if (start <= end) start else min)..max,
        width = width,
        format = format,
        fontSize = 13.sp,
        onEditEnd = reorder,
        decimals = 2,
    )
}
