/*
 * Builds parts of the custom theme editor: a contrast warning row, an accent color row and a
 * corner change handler. Each takes the current CustomThemeSpec and an update callback, and
 * reports an edit by passing update a copy of the spec with only the edited fields changed. Click
 * and change lambdas are remembered and keyed on the spec, so they are rebuilt whenever the caller
 * supplies a new spec.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import org.melmevik.oneconfig.internal.ui.themes.playerAccent

/**
 * Spacing between the accent color field and its chip.
 */
private val EditorGap: Dp = 10.dp


// Warns about low text contrast and offers to fix the affected text colors.
@Composable
private fun ContrastWarningRow(theme: UITheme, textLow: Boolean, spec: CustomThemeSpec, secondaryLow: Boolean, update: (CustomThemeSpec) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon = "info", tint = theme.textColorSecondary, modifier = Modifier.size(14.dp))
        // When both textLow and secondaryLow are true, only the body text message is shown, though
        // Fix still adjusts both colors.
        Text(
            translated(
                key = if (textLow) "oneconfig.themes.custom.contrast.text" else "oneconfig.themes.custom.contrast.secondary",
                fallback = if (textLow) "Text is hard to read on this background"
                else "Secondary text is hard to read on this background"
            ),
            color = theme.textColorSecondary,
            fontSize = localTheme.current.typography.label.fontSize,
        )
        // The remember keys include both flags, so the lambda never uses stale low-contrast flags
        // or a stale spec.
        TextButton(
            text = translated(
                key = "oneconfig.themes.custom.contrast.fix",
                fallback = "Fix",
            ),
            size = ControlSize.Compact,
            onClick = remember(spec, textLow, secondaryLow) {
                {
                    // Only the flagged colors are passed to fixContrast, each against
                    // spec.background: body text with a target of 4.5 and secondary text with 3.0.
                    // For example, with only secondaryLow set, text is kept as is and only
                    // textSecondary is changed.
                    update(
                        spec.copy(
                            text = if (textLow) fixContrast(spec.text, spec.background, 4.5f) else spec.text,
                            textSecondary = if (secondaryLow) fixContrast(
                                spec.textSecondary,
                                spec.background,
                                3.0f
                            ) else spec.textSecondary
                        )
                    )
                }
            },
        )
    }
}

// Accent color picker with a toggle to use the player's own accent.
@Composable
private fun AccentRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(EditorGap), verticalAlignment = Alignment.CenterVertically) {
        // A null accent means the player's accent is used, so the field shows playerAccent but is
        // not marked selected. Any picked color stores a non-null accent, which deselects the
        // chip.
        ColorField(
            label = null,
            color = spec.accent ?: playerAccent,
            selected = spec.accent != null,
            onChange = remember(spec) {
                { color: Color ->
                    update(spec.copy(accent = color))
                }
            },
        )
        Chip(
            text = translated(
                key = "oneconfig.themes.custom.accent.player",
                fallback = "Use my accent",
            ),
            selected = spec.accent == null,
            onClick = remember(spec) {
                {
                    // Skips update when the player's accent is already in use, so a repeat click
                    // sends no new spec.
                    if (spec.accent != null) {
                        update(spec.copy(accent = null))
                    }
                }
            },
            size = ControlSize.Compact,
        )
    }
}

private fun onCornersChanged(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit, it: CustomCorners) {
    // Skips update when the new corners equal the current ones, so an unchanged value sends no new
    // spec.
    if (it != spec.corners) {
        update(spec.copy(corners = it))
    }
}
