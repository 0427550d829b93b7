package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Chip
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.playerAccent
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

private val EditorGap = 0.dp

@Composable
private fun ContrastWarning(
    theme: UITheme,
    textLow: Boolean,
    spec: CustomThemeSpec,
    secondaryLow: Boolean,
    update: (CustomThemeSpec) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            "info",
            theme.textColorSecondary,
            modifier = Modifier.size(14.dp))
        Text(
            when {
                // When both flags are set, only the main-text warning is shown, though Fix still
                // adjusts both colours.
                textLow -> translated("oneconfig.themes.custom.contrast.text", "Text is hard to read on this background")
                else -> translated("oneconfig.themes.custom.contrast.secondary", "Secondary text is hard to read on this background")
            },
            color = theme.textColorSecondary,
            fontSize = LocalTheme.current.typography.label.fontSize)
        // Only the text colours flagged as low contrast are adjusted against the background.
        TextButton(translated("oneconfig.themes.custom.contrast.fix", "Fix"), remember(spec, textLow, secondaryLow) { {
            // Main text is pushed to a 4.5 ratio and secondary text to 3, so secondary text gets
            // the looser target.
            update(spec.copy(
                text = if (textLow) fixContrast(spec.text, spec.background, 4.5f) else spec.text,
                textSecondary = if (secondaryLow) fixContrast(spec.textSecondary, spec.background, 3f) else spec.textSecondary))
        } }, size = ControlSize.Compact)
    }
}

@Composable
private fun AccentRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(EditorGap), verticalAlignment = Alignment.CenterVertically) {
        // A null accent follows playerAccent; the field shows that colour but is marked unset
        // until a colour is picked.
        ColorField(
            null,
            spec.accent ?: playerAccent,
            spec.accent != null,
            remember(spec) {
                { c ->
                    if (c != spec.accent) update(spec.copy(accent = c))
                }
            }
        )
        Chip(
            translated("oneconfig.themes.custom.accent.player", "Use my accent"),
            selected = spec.accent == null,
            onClick = remember(spec) { { if (spec.accent != null) update(spec.copy(accent = null)) } },
            size = ControlSize.Compact,
        )
    }
}

private fun cornersChanged(
    spec: CustomThemeSpec,
    update: (CustomThemeSpec) -> Unit,
    it: CustomCorners,
) {
    // Equal corners skip the update, so no redundant spec change is emitted.
    if (it != spec.corners) update(spec.copy(corners = it))
}
