/*
 * Builds the pieces of the custom theme editor: a name field, a row for choosing the base and
 * light or dark mode, and a row of five colour fields. Each piece gets the current spec and an
 * update callback. It reports a change by passing a copy of the spec with one property replaced.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.SegmentedChips
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

/**
 * Fixed width applied only to the name field.
 */
private val EditorFieldWidth: Dp = 240.dp
/**
 * Used as both horizontal and vertical spacing in both rows.
 */
private val EditorGap: Dp = 12.dp

// ---- Editor pieces ----
@Composable
private fun nameField(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // The field's text resets whenever a different theme is being edited.
    val text = remember(spec.id) { mutableStateOf(spec.name) }
    // Shows the remembered text rather than spec.name, so every keystroke goes through nameChanged
    // along with the spec, the text state and the new value.
    TextField(
        value = text.value,
        onValueChange = { value -> nameChanged(update, spec, text, value) },
        modifier = Modifier.width(EditorFieldWidth),
        placeholder = translated("oneconfig.themes.custom.name.placeholder", "Theme name"),
    )
}

@Composable
private fun settingsRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        // Every CustomBase enum value becomes a chip, in declaration order.
        val bases = CustomBase.entries
        // Picking the base that is already selected skips update, so no copy is made. The label
        // reference is remembered so it stays the same object across recompositions.
        SegmentedChips(
            bases,
            spec.base,
            onChange = { base -> if (base != spec.base) update(spec.copy(base = base)) },
            label = remember { CustomBase::label },
            size = ControlSize.Compact,
        )
        // The false value shows the moon and the true value the sun. Unlike the base chips, any
        // change calls update, with no equality check.
        IconSegments(
            options = listOf(
                IconSegment(false, "moon", lightHint(false)),
                IconSegment(true, "sun", lightHint(true)),
            ),
            selected = spec.light,
            onChange = { light -> update(spec.copy(light = light)) },
        )
    }
}

@Composable
private fun colorRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // Each field writes back only its own colour property, such as border for the last one.
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        ColorField(translated("oneconfig.themes.custom.colour.background", "Background"), spec.background, false, onChange = { update(spec.copy(background = it)) })
        ColorField(translated("oneconfig.themes.custom.colour.surface", "Surface"), spec.surface, false, onChange = { update(spec.copy(surface = it)) })
        ColorField(translated("oneconfig.themes.custom.colour.text", "Text"), spec.text, false, onChange = { update(spec.copy(text = it)) })
        ColorField(translated("oneconfig.themes.custom.colour.text_secondary", "Secondary text"), spec.textSecondary, false, onChange = { update(spec.copy(textSecondary = it)) })
        ColorField(translated("oneconfig.themes.custom.colour.border", "Border"), spec.border, false, onChange = { update(spec.copy(border = it)) })
    }
}
