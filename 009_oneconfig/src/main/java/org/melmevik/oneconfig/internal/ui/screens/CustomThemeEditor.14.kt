/*
 * Builds the controls of a custom theme editor for the accent colour, the corner shape and the
 * glass value. Each control reads the current CustomThemeSpec and calls the update callback with a
 * copy that changes one field. The callback is only called when that field would actually change,
 * so repeated or equal input sends no update.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.playerAccent

/**
 * Shared by the accent row and the corner layout; a zero gap puts the controls edge to edge.
 */
private val EditorGap = 0.dp

/** The accent colour field, next to the button that falls back to the player's own accent. */
@Composable
private fun accentRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(EditorGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no accent set, this shows playerAccent but is not marked selected; the player
        // button is selected instead.
        ColorField(
            label = null,
            color = spec.accent ?: playerAccent,
            selected = spec.accent != null,
            onChange = { if (spec.accent != it) update(spec.copy(accent = it)) },
        )
        EditorButton(
            translated("oneconfig.themes.custom.accent.player", "Use my accent"),
            selected = spec.accent == null,
            onClick = { if (spec.accent != null) update(spec.copy(accent = null)) },
        )
    }
}

/** The corner-shape picker. */
@Composable
private fun cornerButtons(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // One button per CustomCorners entry, in declaration order; only the entry equal to
    // spec.corners is selected.
    CustomCorners.entries.forEach { mode ->
        EditorButton(
            cornersLabel(mode),
            selected = spec.corners == mode,
            onClick = { if (spec.corners != mode) update(spec.copy(corners = mode)) },
        )
    }
}

/** The corner-shape picker, as a flexible group. */
@Composable
private fun cornerLayout(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) =
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        cornerButtons(spec, update)
    }

/** Hands the glass slider's value to the spec as a whole percentage. */
private fun glassChange(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit, value: Float) {
    // For example, 37.6 and 37.5 both round to 38.
    val percent = value.roundToInt()
    // A move from 37.6 to 37.9 still rounds to 38, so no update is sent.
    if (percent != spec.glass) update(spec.copy(glass = percent))
}
