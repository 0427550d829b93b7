/*
 * Shows a numeric setting as a slider next to a number field, both driven by one remembered float
 * state and one shared change callback. The state starts from the current property value, or the
 * minimum when none is shown, and resets whenever data.prop changes. Each edit stores the float
 * and writes it back converted to the property's numeric type.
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
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.Slider
import org.melmevik.oneconfig.internal.ui.api.settings.SliderOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
fun SliderOption(data: SliderOptionData) {
    SliderOption(data, enabled = true)
}

@Composable
fun SliderOption(data: SliderOptionData, enabled: Boolean) {
    val state = remember(data.prop) {
        mutableStateOf(shown(data.numProp)?.toFloat() ?: data.min)
    }
    // Clamps only what is displayed, so a stored 150 with max 100 shows as 100 while the state
    // keeps 150.
    val value = state.value.coerceAtLeast(data.min).coerceAtMost(data.max)

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shared by both controls, so an edit in either one updates the same state and property.
        val onValueChange = remember(state, data) {
            { newValue: Float ->
                state.value = newValue
                data.numProp.set(newValue.toNumberType(data.prop.type))
                // Ends with Unit so the lambda returns Unit whatever set returns.
                Unit
            }
        }
        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.width(LocalOptionWidth.current),
            range = data.min..data.max,
            step = data.step,
            enabled = enabled,
        )
        // the number field falls back to a step of 1 when the option has no step
        val step = if (data.step > 0f) data.step else 1f
        // Integral property types show no decimals; all others show two.
        NumberField(
            value = value,
            onValueChange = onValueChange,
            range = data.min..data.max,
            step = step,
            format = data.format,
            enabled = enabled,
            decimals = if (isIntegralType(data.prop.type)) 0 else 2,
            fontSize = 13.sp,
        )
    }
}
