/*
 * Shows a property-backed option as a single-choice Select or, when checkable, a MultiSelect of
 * flags. Labels come from optionLabels or options and are reduced to plain text, with styled
 * variants when present. Each choice updates local state first, then writes back to the property:
 * an Int index for single choice, or a BooleanArray sized to the labels.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.MultiSelect
import org.melmevik.design.ui.components.Select
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.MultiSelectDropdownOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
fun MultiSelectDropdownOption(data: MultiSelectDropdownOptionData) {
    // Same control with enabled fixed to true.
    MultiSelectDropdownOption(data, true)
}

@Suppress("UNCHECKED_CAST")
@Composable
fun MultiSelectDropdownOption(data: MultiSelectDropdownOptionData, enabled: Boolean) {
    val lang = languageStamp()

    // Raw labels are re-resolved when the property or the active language changes.
    val rawLabels = remember(data.prop, lang) {
        // optionLabels win over options; with neither, both controls get an empty option list.
        data.optionLabels ?: data.options?.toList() ?: emptyList()
    }
    val labels = remember(rawLabels) {
        rawLabels.map { it.asPlainLabel() }
    }

    // Styled labels, or null when the option has none.
    val styledLabels = remember(rawLabels) { rawLabels.styledLabelsOrNull() }

    val modifier = Modifier.width(LocalOptionWidth.current).heightIn(min = OptionControlHeight)

    if (!data.checkable) {
        // A non-Int value starts the Select at -1, meaning no listed option is selected.
        val index = remember(data.prop) { mutableStateOf(shown(data.prop) as? Int ?: -1) }
        val allOptions = labels.indices.toList()
        // The state is set before the property so the control shows the choice at once; the cast
        // is unchecked, which the suppression at the function covers.
        val onSelect = remember(index, data) { { it: Int -> index.value = it; (data.prop as Property<Any>).set(it); Unit } }
        val labelFor = remember(labels) { { i: Int -> labels[i] } }
        val styledFor = if (styledLabels == null) null else remember(styledLabels) { { i: Int -> styledLabels[i] } }

        Select(
            selected = index.value,
            options = allOptions,
            onSelect = onSelect,
            modifier = modifier,
            label = labelFor,
            enabled = enabled,
            placeholder = "—",
            styledLabel = styledFor,
        )
    } else {
        // Seed the flags from the property's current value, sized to the labels.
        val index = remember(data.prop) {
            // copyOf keeps the state from sharing the property's array. For an Array, only entries
            // equal to true count, so [true, null, "x"] with three labels gives [true, false,
            // false].
            mutableStateOf(
                when (val value = shown(data.prop)) {
                    is BooleanArray -> value
                    is Array<*> -> BooleanArray(labels.size) { i -> value.getOrNull(i) == true }
                    else -> BooleanArray(labels.size)
                }.copyOf()
            )
        }
        // getOrElse tolerates a flag array shorter than the labels: flags [true] with three labels
        // selects {0}.
        val selected = labels.indices.filterTo(mutableSetOf()) { index.value.getOrElse(it) { false } }
        val allOptions = labels.indices.toList()
        val onSelect = remember(labels, index, data) { { selected: Set<Int> ->
            val array = BooleanArray(labels.size) { i -> selected.contains(i) }
            index.value = array
            (data.prop as Property<Any>).set(array)
            Unit
        } }
        val labelFor = remember(labels) { { i: Int -> labels[i] } }

        MultiSelect(
            selected = selected,
            options = allOptions,
            onChange = onSelect,
            modifier = modifier,
            label = labelFor,
            enabled = enabled,
            styledLabel = if (styledLabels == null) null else
                remember(styledLabels) { { i: Int -> styledLabels[i] } },
        )
    }
}
