/*
 * Renders the editor for one custom theme, found by id in the list that CustomThemes.listFlow
 * emits. Each child gets the current spec and a callback that passes a modified copy to
 * CustomThemes.update, so edits never change the spec in place. Only the name field keeps local
 * text. If no spec has the id, a deleted state is shown that jumps to the themes overlay.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes

/**
 * Editor panel for the custom theme identified by [id], or an empty state when it doesn't exist.
 * Every edit writes the spec back.
 */
@Composable
internal fun CustomThemeEditor(id: String, onBack: () -> Unit) {
    // This starts as null until the flow emits, so before the first list arrives spec is also null
    // and the deleted state is shown.
    val specs by CustomThemes.listFlow.collectAsState(null)
    fun persist(next: CustomThemeSpec) = CustomThemes.update(next)
    val spec = specs?.firstOrNull { it.id == id }
    if (spec == null) {
        DeletedEditorState(onJump = { focusOverlayThemes(); goTo(OverlayView.Themes) })
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(EditorGap), horizontalAlignment = Alignment.CenterHorizontally) {
        EditorActionRow(spec, onBack, ::persist)
        NameField(spec, ::persist)
        EditorBody(spec, ::persist)
    }
}

@Composable
private fun NameField(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // The state is keyed on spec.id, so the typed text survives this editor's own updates but
    // resets when another theme is opened.
    val nameState = remember(spec.id) { mutableStateOf(spec.name) }
    TextField(
        value = nameState.value,
        onValueChange = remember(nameState, spec) {
            { value: String ->
                // Drop formatting codes and control characters, and cap the name length.
                val clean = value.filter { it != '§' && !it.isISOControl() }.take(24)
                // For example, "§aRed" becomes "aRed", since only the section sign itself is
                // removed, and a 30-character paste keeps its first 24.
                nameState.value = clean
                // A blank name changes only the field, so the stored spec keeps its last non-blank
                // name.
                if (clean.isNotBlank()) update(spec.copy(name = clean))
            }
        },
        modifier = Modifier.width(EditorFieldWidth),
        placeholder = translated("oneconfig.themes.custom.name.placeholder", "Theme name"),
    )
}

@Composable
private fun EditorBody(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(Modifier, EditorGap, EditorGap) {
        CustomBase.entries.forEach { base ->
            val selected = spec.base == base

            // Clicking the base that is already selected writes nothing. The lambda is remembered
            // per spec so that it copies the latest one.
            EditorButton(
                label = baseLabel(base), selected = selected,
                onClick = remember(spec, base) { { if (spec.base != base) update(spec.copy(base = base)) } })
        }

        SegmentGroup {
            // Unlike the base buttons, these toggles write the spec and play a click even when
            // already selected.
            ToggleSegment(
                icon = "moon", hint = lightHint(false), selected = !spec.light,
                onClick = remember(spec) { { update(spec.copy(light = false)); UiSounds.play(UiSoundEvent.CLICK) } },
            )

            ToggleSegment(
                icon = "sun", hint = lightHint(true), selected = spec.light,
                onClick = remember(spec) { { update(spec.copy(light = true)); UiSounds.play(UiSoundEvent.CLICK) } },
            )
        }
    }
}

private val EditorFieldWidth = 220.dp
/**
 * This gap is used for the column spacing and for both spacing arguments of the flexible layout.
 */
private val EditorGap = 8.dp
