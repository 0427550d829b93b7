/*
 * Composables for a custom theme editor. One lays out five colour fields, and the other shows a
 * contrast warning with a Fix button. Neither keeps its own state: each change is sent as a new
 * copy of the CustomThemeSpec through update, and the caller owns the spec and passes it back in.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.UITheme

@Composable
private fun ColorEditors(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // The layout wraps the five fields with EditorGap spacing both across and between rows.
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        // Each Triple pairs a label, the colour currently in spec and a setter. Each setter is
        // remembered with spec as its key, so it is rebuilt whenever spec changes. A setter that
        // captured an older spec would copy from it and undo edits already made to other colours.
        val fields = listOf(
            Triple(
                translated("oneconfig.themes.custom.colour.background", "Background"),
                spec.background,
                remember(spec) { { color: Color -> update(spec.copy(background = color)) } }),
            Triple(
                translated("oneconfig.themes.custom.colour.surface", "Surface"),
                spec.surface,
                remember(spec) { { color: Color -> update(spec.copy(surface = color)) } }),
            Triple(
                translated("oneconfig.themes.custom.colour.text", "Text"),
                spec.text,
                remember(spec) { { color: Color -> update(spec.copy(text = color)) } }),
            Triple(
                translated("oneconfig.themes.custom.colour.text_secondary", "Secondary text"),
                spec.textSecondary,
                remember(spec) { { color: Color -> update(spec.copy(textSecondary = color)) } }),
            Triple(
                translated("oneconfig.themes.custom.colour.border", "Border"),
                spec.border,
                remember(spec) { { color: Color -> update(spec.copy(border = color)) } }),
        )
        // selected is always false here, so no field shows as chosen.
        fields.forEach { (label, color, onChange) ->
            ColorField(
                label = label,
                color = color,
                selected = false,
                onChange = onChange,
            )
        }
    }
}

@Composable
private fun ContrastWarning(
    theme: UITheme,
    textLow: Boolean,
    spec: CustomThemeSpec,
    secondaryLow: Boolean,
    update: (CustomThemeSpec) -> Unit,
) {
    // Row order is icon, message, then the Fix button, spaced 10 dp apart and centred vertically.
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            iconName = "info",
            color = theme.textColorSecondary,
            modifier = Modifier.size(14.dp)
        )
        // The text message takes priority. If both flags are true, only the text warning shows,
        // while Fix still corrects both.
        Text(
            text = if (textLow)
                translated("oneconfig.themes.custom.contrast.text", "Text is hard to read on this background")
            else
                translated("oneconfig.themes.custom.contrast.secondary", "Secondary text is hard to read on this background"),
            color = theme.textColorSecondary,
            fontSize = 13.sp,
        )
        // Keys include both flags so the click handler never acts on outdated flags.
        EditorButton(
            label = translated("oneconfig.themes.custom.contrast.fix", "Fix"),
            onClick = remember(spec, textLow, secondaryLow) {
                {
                    // Fix sends one update that changes only the flagged colours, measured against
                    // the background. The target passed to fixContrast is 4.5 for text and 3 for
                    // secondary text.
                    update(
                        spec.copy(
                            text = if (textLow) fixContrast(spec.text, spec.background, 4.5f) else spec.text,
                            textSecondary = if (secondaryLow) fixContrast(spec.textSecondary, spec.background, 3f) else spec.textSecondary,
                        )
                    )
                }
            },
        )
    }
}
