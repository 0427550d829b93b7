package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.SegmentedChips
import org.melmevik.design.ui.components.TextField
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

@Composable
private fun NameField(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // Keyed on the theme id so the text resets when a different theme is opened.
    var text by remember(spec.id) { mutableStateOf(spec.name) }
    // The field shows the local text, and each keystroke also sends a copy of spec with the new
    // name. Its other fields come from spec as last composed.
    TextField(
        value = text,
        onValueChange = { value: String ->
            text = value
            update(spec.copy(name = value))
        },
        modifier = Modifier.width(EditorFieldWidth),
        placeholder = translated("oneconfig.themes.custom.name.placeholder", "Theme name"),
    )
}

@Composable
private fun BaseAndMode(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(vGap = EditorGap, hGap = EditorGap) {
        // The handler is remembered per spec, so it always copies the current spec. Picking the
        // base that is already set sends no update.
        SegmentedChips(
            items = CustomBase.entries,
            selected = spec.base,
            onSelected = remember(spec) {
                { base: CustomBase -> if (base != spec.base) update(spec.copy(base = base)) }
            },
            labelOf = ::BaseLabel,
            size = ControlSize.Compact,
        )
        // Segments are keyed by spec.light, with false as moon and true as sun. Unlike the base
        // chips, picking the mode already set still sends an update.
        IconSegments(
            segments = listOf(
                IconSegment(false, "moon", lightHint(false)),
                IconSegment(true, "sun", lightHint(true)),
            ),
            selected = spec.light,
            onSelected = remember(spec) { { light: Boolean -> update(spec.copy(light = light)) } },
        )
    }
}

@Composable
private fun ColourSection(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(vGap = EditorGap, hGap = EditorGap) {
        // Each handler is rebuilt when spec changes, so a colour edit copies the latest spec and
        // keeps the other colours as they are.
        ColorField(
            label = translated("oneconfig.themes.custom.colour.background", "Background"),
            color = spec.background,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(background = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.surface", "Surface"),
            color = spec.surface,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(surface = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.text", "Text"),
            color = spec.text,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(text = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.text_secondary", "Secondary text"),
            color = spec.textSecondary,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(textSecondary = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.border", "Border"),
            color = spec.border,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(border = color)) } },
        )
    }
}
