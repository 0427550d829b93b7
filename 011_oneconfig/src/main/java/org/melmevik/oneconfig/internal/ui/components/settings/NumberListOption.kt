/*
 * Renders an editable list of numbers inside the shared list container, holding every entry as a
 * Float while it is edited. A list state built from the option's current floats feeds the
 * container, and on commit the whole list is converted to the element type and written back to the
 * option. Each row's editor clamps new values to the option's range before updating that entry by
 * its id.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Slider
import org.melmevik.oneconfig.internal.ui.api.settings.NumberListOptionData

/**
 * `List<Number>` option renderer — a list of numeric entries. Each entry editor follows
 * [NumberListOptionData.style]: a [Slider] beside a [NumberField], or a single [NumberField].
 *
 * Values are held as [Float] while editing and converted to [NumberListOptionData.elementType] on write.
 *
 * Rendering is delegated to the standard [ListOptionContainer], which gets the [NumberListOptionData]'s
 * reorder / max-entries / add-text directly; only the per-element editor ([NumberEntry]) is unique.
 */
@Composable
internal fun NumberListOption(data: NumberListOptionData) {
    val prop = data.prop
    // The element type is read once per prop, so commits keep converting to the same type until
    // the prop changes.
    val elementType = remember(prop) { data.elementType }
    // Keying the state by prop rebuilds the entries from the option's floats whenever a different
    // property is shown; on commit the whole list is replaced.
    val listState = rememberListEntries<Float>(
        key = prop,
        initial = { data.floats() },
        onCommit = { values -> data.elements = values.map { it.toNumberType(elementType) } },
    )
    // The field's step is derived from step, min and max, and is recomputed only when one of those
    // three changes.
    val spin = remember(data.step, data.min, data.max) { spinnerStep(data.step, data.min, data.max) }
    ListOptionContainer(
        state = listState,
        reorderable = data.reorderable,
        maxEntries = data.maxEntries,
        addText = data.addText,
        onAdd = remember(listState, data) {
            { listState.add(data.min.coerceIn(data.min, data.max)) }
        },
    ) { entry, _ ->
        val value = entry.value
        // An edit is clamped before the update, so with min 0 and max 10 a typed 12 is stored as
        // 10.
        NumberEntry(
            data = data,
            value = value,
            step = spin,
            onValueChange = remember(listState, entry, data) {
                { v -> listState.update(entry.id, v.coerceIn(data.min, data.max)) }
            },
        )
    }
}

@Composable
private fun RowScope.NumberEntry(
    data: NumberListOptionData,
    value: Float,
    step: Float,
    onValueChange: (Float) -> Unit,
) {
    // In slider style the slider takes the remaining row width and uses the raw step, while the
    // field beside it uses the derived step.
    if (data.style == NumberListOptionData.Style.Slider) {
        Box(Modifier.weight(1f)) {
            Slider(
                value = value,
                onValueChange = onValueChange,
                range = data.min..data.max,
                step = data.step,
                size = ControlSize.Compact,
            )
        }
        NumberField(
            value = value,
            onValueChange = onValueChange,
            range = data.min..data.max,
            step = step,
            format = data.format,
            width = 66.dp,
            decimals = 2,
            fontSize = 13.sp,
        )
    } else {
        // Without a slider, the field itself takes the weighted width instead of a fixed one.
        Box(Modifier.weight(1f)) {
            NumberField(
                value = value,
                onValueChange = onValueChange,
                range = data.min..data.max,
                step = step,
                    format = data.format,
                decimals = 2,
                fontSize = 13.sp,
            )
        }
    }
}
