/*
 * Shows a settings property as a radio group, where the property is either an enum or an integer
 * index. It resolves the enum class, builds one label per option, derives the selected index from
 * the shown value, and writes each selection back to the property.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.api.settings.RadioButtonOptionData
import org.melmevik.oneconfig.internal.ui.api.shown

@Composable
fun RadioButtonOption(data: RadioButtonOptionData) {
    // Enabled by default.
    RadioButtonOption(data, true)
}

@Suppress("UNCHECKED_CAST")
@Composable
fun RadioButtonOption(data: RadioButtonOptionData, enabled: Boolean) {
    // Also accepts the superclass, because an enum constant with its own body has an anonymous
    // subclass type.
    val enumClass = if (data.prop.type.isEnum) data.prop.type else data.prop.type.superclass?.takeIf { it.isEnum }?.let { data.prop.type.superclass }
    val enumValues = if (enumClass != null) enumClass.enumConstants.toList() else emptyList<Any>()
    val languageStamp = languageStamp()
    val options = remember(data.prop, languageStamp) {
        if (enumClass != null) {
            // Labels match by position, so with options ["Low"] over two constants the second one
            // falls back to its constant name.
            enumValues.mapIndexed { idx, e ->
                data.options?.getOrNull(idx) ?: (e as Enum<*>).name
            }
        } else {
            data.options ?: emptyList()
        }
    }

    val initialValue = shown(data.prop)
    // Keyed on the shown value, so an outside change to the property resets the selection; values
    // of other types start at 0.
    var selectedIdx by remember(data.prop, initialValue) { mutableStateOf(
        when (initialValue) {
            is Enum<*> -> initialValue.ordinal
            is Int -> initialValue
            else -> 0
        }
    ) }

    // Enum properties receive the constant at that index, while any other property receives the
    // raw index.
    val onSelectedChanged: (Int) -> Unit = { index: Int ->
        selectedIdx = index
        if (enumClass != null) {
            (data.prop as Property<Any>).set(enumValues[index])
        } else {
            (data.prop as Property<Any>).set(index)
        }
    }

    val optionNames = remember(options, languageStamp) { options.map { it.asPlainLabel() } }
    val optionLabels = remember(options, languageStamp) { options.styledLabelsOrNull() }
    RadioGroup(
        selected = selectedIdx,
        options = optionNames.indices.toList(),
        onSelect = onSelectedChanged,
        modifier = Modifier.widthIn(max = LocalOptionWidth.current),
        label = { idx -> optionNames[idx] },
        orientation = null,
        enabled = enabled,
        styledLabel = optionLabels?.let { labels -> { idx -> labels[idx] } }
    )
}
