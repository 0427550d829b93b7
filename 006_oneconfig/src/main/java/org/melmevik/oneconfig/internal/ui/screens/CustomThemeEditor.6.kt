/*
 * Builds the custom theme editor's action row (copy, paste, duplicate, reset and delete) and the
 * slot that shows the current theme code notice. Every notice goes into one
 * MutableState<EditorNotice> owned by the caller, written only through setNotice. The paste,
 * duplicate and notice callbacks put their results there, while reset hands a newly built spec to
 * the caller's update callback instead of changing the current one. Delete goes through
 * ArmedConfirmButton, which shows a second confirm text before deleting.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.ArmedConfirmButton
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

// The custom theme editor's action buttons with their tooltips, and the notice slot that shows the
// theme code notice. They use these members declared with the rest of the editor:
// private fun duplicateCustom(spec: CustomThemeSpec): EditorNotice?
// private fun deleteCustom(spec: CustomThemeSpec)
// fun pastedThemeNotice(): EditorNotice
// fun ThemeCodeNotice(notice: EditorNotice, onNotice: (EditorNotice) -> Unit)
// private fun setNotice(noticeState: MutableState<EditorNotice>, notice: EditorNotice)
// private fun copyTooltipContent(noticeState: MutableState<EditorNotice>, spec: CustomThemeSpec)

private val EditorGap = 0.dp

/**
 * The pasted notice is built by pastedThemeNotice when the button is clicked, not while composing;
 * remember keyed on noticeState keeps the same click lambda across recompositions until a
 * different state object is passed.
 */
@Composable
private fun pasteTooltipContent(noticeState: MutableState<EditorNotice>) {
    TextButton(
        text = "oneconfig.themes.custom.paste".translated("Paste code"),
        icon = "clipboard",
        onClick = remember(noticeState) { { setNotice(noticeState, pastedThemeNotice()) } },
        size = ControlSize.Compact,
    )
}

@Composable
private fun resetTooltipContent(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    TextButton(
        text = "oneconfig.themes.custom.reset".translated("Reset to base"),
        icon = "refresh",
        onClick = remember(spec) { { update(CustomThemeSpec.fromBase(spec.id, spec.name, spec.base, spec.light)) } },
        size = ControlSize.Compact,
    )
}

@Composable
private fun actionButtons(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice>, update: (CustomThemeSpec) -> Unit) {
    TooltipBox(
        content = { copyTooltipContent(noticeState, spec) },
        tooltip = "oneconfig.themes.tooltip.custom_copy".translated("Copy a code you can share"),
        placement = TooltipPlacement.AboveCenter,
    )
    TooltipBox(
        content = { pasteTooltipContent(noticeState) },
        tooltip = "oneconfig.themes.tooltip.custom_paste".translated("Add a theme from a code"),
        placement = TooltipPlacement.AboveCenter,
    )
    TextButton(
        text = "oneconfig.themes.custom.duplicate".translated("Duplicate"),
        icon = "copy-plus",
        onClick = remember(spec, noticeState) { { duplicateCustom(spec)?.let { setNotice(noticeState, it) } } },
        size = ControlSize.Compact,
    )
    TooltipBox(
        content = { resetTooltipContent(spec, update) },
        tooltip = "oneconfig.themes.tooltip.custom_reset".translated("Put the colours back to the base theme's"),
        placement = TooltipPlacement.AboveCenter,
    )
    // Anything remembered inside this block is thrown away and started again when the edited
    // theme's id changes, so the delete button's state from one theme does not carry over to the
    // next.
    key(spec.id) {
        ArmedConfirmButton(
            text = "oneconfig.themes.custom.delete".translated("Delete"),
            confirmText = "oneconfig.themes.custom.delete_confirm".translated("Click again to delete"),
            onClick = remember(spec) { { deleteCustom(spec) } },
            size = ControlSize.Compact,
        )
    }
}

@Composable
private fun actionRow(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice>, update: (CustomThemeSpec) -> Unit) {
    // EditorGap is zero, so the buttons sit with no spacing on either axis.
    FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
        actionButtons(spec, noticeState, update)
    }
}

@Composable
private fun noticeSlot(current: EditorNotice, noticeState: MutableState<EditorNotice>) {
    // Remembered per noticeState so ThemeCodeNotice gets the same callback on each recomposition.
    val onNotice = remember(noticeState) {
        { notice: EditorNotice -> setNotice(noticeState, notice) }
    }
    ThemeCodeNotice(current, onNotice)
}
