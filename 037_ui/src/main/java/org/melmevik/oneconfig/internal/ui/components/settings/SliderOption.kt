/*
 * Shows a slider and a number spinner side by side, both editing one numeric property. They share
 * a single remembered float state, seeded from the property's current value. Each control's change
 * handler writes that state and also stores the value back into the property, converted to the
 * property's own number type.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.api.settings.SliderOptionData

@Composable
fun SliderOption(data: SliderOptionData) {
    // Keyed on data.prop, so switching to a different property re-reads its value. A null value
    // starts the controls at data.min.
    val state = remember(data.prop) {
        mutableStateOf((data.numProp.get() as Number?)?.toFloat() ?: data.min)
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val sliderUpdate = remember(state, data) {
            { newValue: Float ->
                state.value = newValue
                // Converting here keeps an integer-typed property from being handed a Float.
                data.numProp.set(newValue.toNumberType(data.prop.type))
            }
        }
        SliderControl(
            value = state.value,
            onValueChange = sliderUpdate,
            min = data.min,
            max = data.max,
            step = data.step,
            modifier = Modifier.width(LocalOptionWidth.current)
        )
        val spinnerUpdate = remember(state, data) {
            { newValue: Float ->
                state.value = newValue
                data.numProp.set(newValue.toNumberType(data.prop.type))
            }
        }
        NumberSpinner(
            value = state.value,
            onValueChange = spinnerUpdate,
            min = data.min,
            max = data.max,
            step = if (data.step > 0f) data.step else 1f
        )
    }
}
