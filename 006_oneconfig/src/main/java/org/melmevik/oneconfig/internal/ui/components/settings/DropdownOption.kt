package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.components.Select
import org.melmevik.oneconfig.internal.ui.api.settings.DropdownOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
internal fun DropdownOption(data: DropdownOptionData) = DropdownOption(data, true)

@Suppress("UNCHECKED_CAST")
@Composable
internal fun DropdownOption(data: DropdownOptionData, enabled: Boolean) {
    val enumClass = when {
        data.prop.type.isEnum -> data.prop.type
        // An enum constant declared with a body has its own anonymous subclass, so the enum class
        // is found through the superclass.
        data.prop.type.superclass?.isEnum == true -> data.prop.type.superclass
        else -> null
    }
    val enumValues = enumClass?.let {
        // A non-empty optionValues list limits and orders the constants; a null or empty one falls
        // back to every constant in declaration order.
        data.optionValues?.takeIf { vals -> vals.isNotEmpty() } ?: it.enumConstants.toList()
    } ?: emptyList()
    // Re-resolve option labels when the language changes.
    val languageStamp = languageStamp()
    val options = remember(data.prop, languageStamp) {
        if (enumClass != null) {
            // Labels pair with values by index; a value with no matching label shows its constant
            // name.
            enumValues.mapIndexed { index, value ->
                data.options?.getOrNull(index) ?: (value as Enum<*>).name
            }
        } else data.options ?: emptyList()
    }
    val optionValues = data.optionValues ?: options
    val currentValue = shown(data.prop)
    // Keyed on the property and its shown value; a value not found in the list starts at index 0.
    val state = remember(data.prop, currentValue) {
        mutableStateOf(
            when (currentValue) {
                is Enum<*> -> enumValues.indexOf(currentValue).takeIf { it >= 0 } ?: 0
                is String -> optionValues.indexOf(currentValue).takeIf { it >= 0 } ?: 0
                else -> (currentValue as? Int) ?: 0
            },
        )
    }
    Dropdown(
        options = options,
        selected = state.value,
        onSelect = { index ->
            state.value = index
            when {
                // Options has one entry per enum value, so the index is always in range here.
                enumClass != null -> (data.prop as Property<Any>).set(enumValues[index])
                // String properties store the value at the index, or the label itself when
                // optionValues is shorter than options.
                data.prop.type == String::class.java -> (data.prop as Property<Any>).set(optionValues.getOrElse(index) { options[index] })
                else -> (data.prop as Property<Any>).set(index)
            }
        },
        width = LocalOptionWidth.current,
        enabled = enabled,
    )
}

/**
 * Shared dropdown: draws a [Select] trigger sized to [width], with option labels resolved through
 * [asPlainLabel] and styled menu labels when [styledLabelsOrNull] provides them.
 *  - [enabled] — on/off state (off = dimmed trigger + non-interactive).
 *  - [mixed] — mixed state (renders the "Mixed" placeholder ignoring [selected]).
 */
@Composable
internal fun Dropdown(
    options: List<Any?>,
    selected: Int,
    onSelect: (Int) -> Unit,
    width: Dp = LocalOptionWidth.current,
    enabled: Boolean = true,
    mixed: Boolean = false,
) {
    // Keyed on the language stamp so a language switch re-localizes the menu labels.
    val stamp = languageStamp()
    val labels = remember(options, stamp) { options.map { it?.asPlainLabel() ?: "" } }
    val styled = remember(options, stamp) { options.filterNotNull().styledLabelsOrNull() }
    Select(
        selected = if (mixed) -1 else selected,
        options = labels.indices.toList(),
        onSelect = onSelect,
        modifier = Modifier
            .width(width)
            // Never shorter than the option control height.
            .heightIn(min = org.melmevik.oneconfig.internal.ui.components.settings.OptionControlHeight),
        label = { i: Int -> labels[i] },
        enabled = enabled,
        placeholder = if (mixed) "Mixed" else "—",
        // Styled menu labels, when available.
        styledLabel = styled?.let { s -> { i: Int -> s[i] } },
    )
}
