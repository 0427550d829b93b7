@file:JvmName("CustomThemeCardKt")

package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.customSpec

/**
 * Card for the themes in [CustomThemes]. Opening it activates the shown theme, or sets the
 * start-open flag when there is no theme to show.
 */
@Composable
fun CustomThemeCard(modifier: Modifier, onNotice: (EditorNotice) -> Unit) {
    val current = LocalTheme.current
    val specs = CustomThemes.specs
    val active = current.customSpec
    // Saveable, so the picked id survives recreation. It starts at the active theme's id, else the
    // first spec's, and is null when there are no specs.
    val pickedIdState = rememberSaveable { mutableStateOf(active?.id ?: specs.firstOrNull()?.id) }
    var pickedId by pickedIdState
    // Keyed on the active id, so the pick follows each new active theme. When the active theme
    // becomes null, the last pick stays.
    LaunchedEffect(active?.id) { if (active != null) pickedId = active.id }

    // The active custom theme, else the picked one, else the first one.
    val shown = active ?: specs.firstOrNull { it.id == pickedId } ?: specs.firstOrNull()

    /** Set when the card is opened with no theme to show. */
    val startOpenState = remember { mutableStateOf(false) }
    // Plain remember, so unlike the pick this flag resets to false on recreation.
    var startOpen by startOpenState

    ThemeCardShell(
        title = translated("oneconfig.themes.custom", "Custom"),
        selected = active != null,
        modifier = modifier,
        onOpen = {
            if (shown != null) {
                activateCustom(shown)
            } else {
                // Nothing can be activated here, so only the flag changes.
                startOpen = true
            }
        },
        content = { themeCardContent(shown) },
        menuContent = {
            themeCardMenuContent(
                shown = shown, specs = specs, pickedId = pickedIdState, active = active,
                onNotice = onNotice, startOpen = startOpenState,
            )
        },
        icon = { themeCardIcon() },
        menuItems = { shown?.let { customThemeMenu(it, active?.id == it.id, onNotice) } ?: emptyList() },
    )
}
