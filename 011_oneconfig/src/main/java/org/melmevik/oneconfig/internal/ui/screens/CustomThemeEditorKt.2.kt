package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.customSpec

// Card for the custom themes: shows the active custom theme, or else the picked (or first) saved one.
@Composable
fun CustomThemeCard(modifier: Modifier, onNotice: (EditorNotice) -> Unit) {
    val theme = LocalTheme.current
    val specs = CustomThemes.specs
    val active = theme.customSpec
    // Saved across recreation so the pick survives; starts at the active theme, else the first
    // saved one, and is null when no themes exist.
    var pickedId by rememberSaveable { mutableStateOf(active?.id ?: specs.firstOrNull()?.id) }
    // Keyed on the active id so the pick follows each new activation; when the active theme goes
    // away the last pick stays.
    LaunchedEffect(active?.id) { if (active != null) pickedId = active.id }

    // A picked id no longer among the specs falls back to the first spec; null only when none
    // exist.
    val shown = active ?: specs.firstOrNull { it.id == pickedId } ?: specs.firstOrNull()
    var startOpen by remember { mutableStateOf(false) }

    ThemeCardShell(
        title = "oneconfig.themes.custom".translated("Custom"),
        active = active != null,
        modifier = modifier,
        onActivate = { if (shown != null) activateCustom(shown) else startOpen = true },
        previewContent = { customThemeContent(shown) },
        fullContent = { customThemeSection(shown, specs, pickedId, { pickedId = it }, active, onNotice) { startOpen = it } },
        icon = { CustomThemeIcon() },
        menu = { if (shown == null) emptyList() else customThemeMenu(shown, active?.id == shown.id, onNotice) },
    )
}
