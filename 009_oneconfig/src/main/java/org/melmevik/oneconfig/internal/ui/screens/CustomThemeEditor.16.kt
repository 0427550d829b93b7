package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerModel
import org.melmevik.oneconfig.internal.ui.components.settings.ColorPickerPopup
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

// Declared elsewhere in this package:
//   fun ThemeCodeNotice(notice: EditorNotice, onNotice: (EditorNotice) -> Unit)
//   fun ThemeHint(text: String, content: @Composable () -> Unit)
//   fun EditorButton(label: String, icon: String, selected: Boolean, danger: Boolean, onClick: () -> Unit)
//   fun copyHintContent(noticeState: MutableState<EditorNotice>, spec: CustomThemeSpec)
//   fun pasteHintContent(noticeState: MutableState<EditorNotice>)
//   fun duplicateAction(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit, noticeState: MutableState<EditorNotice>)
//   fun resetHintContent(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit)
//   fun deleteAction(spec: CustomThemeSpec, confirmDeleteState: MutableState<Boolean>)
private val EditorGap = 0.dp

// Action buttons of the custom theme editor, wrapped with EditorGap spacing.
@Composable
private fun CustomThemeActions(
    spec: CustomThemeSpec,
    noticeState: MutableState<EditorNotice>,
    confirmDeleteState: MutableState<Boolean>,
    update: (CustomThemeSpec) -> Unit,
) {
    // EditorGap is zero, so the actions sit with no space between them.
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        ThemeHint(translated("oneconfig.themes.tooltip.custom_copy", "Copy a code you can share")) {
            copyHintContent(noticeState, spec)
        }
        ThemeHint(translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code")) {
            pasteHintContent(noticeState)
        }
        // The duplicate lambda is rebuilt only when spec or noticeState changes.
        EditorButton(
            label = translated("oneconfig.themes.custom.duplicate", "Duplicate"),
            icon = "copy-plus",
            onClick = remember(spec, noticeState) {
                { duplicateAction(spec, update, noticeState) }
            },
        )
        ThemeHint(
            translated("oneconfig.themes.tooltip.custom_reset", "Put the colours back to the base theme's"),
        ) {
            resetHintContent(spec, update)
        }
        // The delete button's label and selected look both follow confirmDeleteState, so they
        // switch together.
        val armed = confirmDeleteState.value
        // The delete lambda is rebuilt only when confirmDeleteState or spec changes.
        EditorButton(
            label = if (armed) translated("oneconfig.themes.custom.delete_confirm", "Click again to delete")
            else translated("oneconfig.themes.custom.delete", "Delete"),
            icon = "trash",
            selected = armed,
            danger = true,
            onClick = remember(confirmDeleteState, spec) {
                { deleteAction(spec, confirmDeleteState) }
            },
        )
    }
}

// Shows the current theme code notice; the notice can replace itself through onNotice.
@Composable
private fun CustomThemeNotice(current: EditorNotice, noticeState: MutableState<EditorNotice>) {
    // onNotice is remembered per noticeState, so ThemeCodeNotice gets the same lambda across
    // recompositions.
    current.let { notice ->
        val onNotice = remember(noticeState) {
            { updated: EditorNotice -> noticeState.value = updated }
        }
        ThemeCodeNotice(notice = notice, onNotice = onNotice)
    }
}

// Content of the colour field's popup: a picker seeded with the colour made opaque.
@Composable
private fun ColorFieldPopup(onChange: (Color) -> Unit, color: Color, expandedState: MutableState<Boolean>) {
    // Remembered without keys, so the model is seeded once from the first colour and is not
    // reseeded when the colour changes later.
    val model = remember { ColorPickerModel(color.copy(alpha = 1f), false, null) }
    // The picker edits an opaque colour, so each pick gets the field's current alpha back; with
    // alpha 0.5, picking red yields red at 0.5.
    val onPick: (Color) -> Unit = remember(onChange, color) {
        { picked: Color -> onChange(picked.copy(alpha = color.alpha)) }
    }
    // Closing the popup only clears expandedState; no colour is written here.
    val onDismiss: () -> Unit = remember {
        { expandedState.value = false }
    }
    ColorPickerPopup(model, onPick, onDismiss, false)
}
