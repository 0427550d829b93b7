/*
 * Builds parts of the custom-theme editor: a glass slider row, buttons that copy the spec's
 * encoded code, paste code or reset the spec to its base, and helpers that duplicate or delete a
 * custom theme. Edited specs go out through the `update` callback, while the buttons report
 * results by overwriting a shared nullable notice state. Deleting takes two calls, because the
 * first call only sets the `confirmDelete` flag.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.settings.SliderControl
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.internal.ui.themes.isLight
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/**
 * Row height shared by the editor's controls.
 */
private val EditorControlHeight: Dp = 30.dp

/**
 * Fixed width of the slider field.
 */
private val EditorFieldWidth: Dp = 320.dp

@Composable
private fun glassSlider(
    spec: CustomThemeSpec,
    theme: UITheme,
    update: (CustomThemeSpec) -> Unit,
) {
    Row(
        modifier = Modifier.height(EditorControlHeight),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Covers 0 to 100 in steps of 1, and each change goes through glassSliderChanged with the
        // current spec and update callback rather than straight to update.
        SliderControl(
            value = spec.glass,
            valueChange = { glassSliderChanged(spec, update, it) },
            min = 0f,
            max = 100f,
            increment = 1f,
            modifier = Modifier.width(EditorFieldWidth),
        )
        // Shows the glass value followed by a percent sign.
        Text("${spec.glass}%", color = theme.textColor, fontSize = 13.sp)
    }
}

@Composable
private fun copyCodeButton(
    notice: MutableState<EditorNotice?>,
    spec: CustomThemeSpec,
) {
    // The Boolean from ClipboardHelper.setString chooses between the success and failure messages,
    // and either one replaces any earlier notice.
    EditorButton(
        label = translated("oneconfig.themes.custom.copy", "Copy code"),
        icon = "copy",
        onClick = {
            notice.value =
                if (ClipboardHelper.setString(spec.encode())) {
                    EditorNotice.Message(
                        translated("oneconfig.themes.custom.copied", "Code copied"),
                    )
                } else {
                    EditorNotice.Message(
                        translated("oneconfig.themes.custom.copy_failed", "Couldn't reach the clipboard"),
                    )
                }
        },
    )
}

@Composable
private fun pasteCodeButton(notice: MutableState<EditorNotice?>) {
    // The notice becomes whatever pastedThemeNotice returns, replacing any earlier notice.
    EditorButton(
        label = translated("oneconfig.themes.custom.paste", "Paste code"),
        icon = "clipboard",
        onClick = {
            notice.value = pastedThemeNotice()
        },
    )
}

private fun importCopiedTheme(
    spec: CustomThemeSpec,
    update: (CustomThemeSpec) -> Unit,
    notice: MutableState<EditorNotice?>,
) {
    // The spec is encoded and then imported again, so the duplicate goes through the same import
    // path as pasted code.
    val imported = CustomThemes.import(spec.encode())
    // A null import leaves the spec untouched and only sets the notice to fullMessage.
    if (imported == null) {
        notice.value = EditorNotice.Message(fullMessage())
    } else {
        // The imported copy keeps its contents but takes the name customCopyName derives from the
        // current spec's name.
        val named = imported.copy(name = customCopyName(spec.name))
        update(named)
        activateCustom(named)
    }
}

@Composable
private fun resetButton(
    spec: CustomThemeSpec,
    update: (CustomThemeSpec) -> Unit,
) {
    // Only id, name, base and light are passed to CustomThemeSpec.fromBase.
    EditorButton(
        label = translated("oneconfig.themes.custom.reset", "Reset to base"),
        icon = "refresh",
        onClick = {
            update(CustomThemeSpec.fromBase(spec.id, spec.name, spec.base, spec.light))
        },
    )
}

// The first call only arms the confirmation; the second switches to a built-in theme and removes the custom one.
private fun deleteCustomTheme(
    spec: CustomThemeSpec,
    confirmDelete: MutableState<Boolean>,
) {
    if (confirmDelete.value) {
        // Prefers a built-in theme with the same base and light flag, else the first built-in one.
        // If there is none, nothing is activated.
        val theme = ThemeRegistry.registry.firstOrNull {
            !it.isCustom() && baseOf(it) == spec.base && it.isLight() == spec.light
        } ?: ThemeRegistry.registry.firstOrNull { !it.isCustom() }
        theme?.let(ThemeRegistry::activate)
        // Runs whether or not a replacement theme was found.
        CustomThemes.remove(spec.id)
    } else {
        confirmDelete.value = true
    }
}
