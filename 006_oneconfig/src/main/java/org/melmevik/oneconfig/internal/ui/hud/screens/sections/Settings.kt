/*
 * Renders the settings panel for one selected hud: its config tree, an optional visibility keybind
 * card and, for huds that are not LegacyHudMarker, a card of four visibility switches. Settings
 * draws nothing when no hud is selected, and otherwise wraps everything in HudSettingsContent.
 * Each switch reads from local state kept per hud, and each change writes both that state and the
 * hud field inside one mutable snapshot, so the reset check keyed on the local values stays in
 * step. VisibilityKeyCard shows key mode and hold threshold only when a key is bound or there is
 * no keybind property.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.api.ui.v1.keybind.KeyPressMode
import org.melmevik.oneconfig.internal.ui.api.settings.KeybindOptionData
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindOption
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.hudOptionsCanReset
import org.melmevik.oneconfig.internal.ui.hud.hudProperty
import org.melmevik.oneconfig.internal.ui.hud.resetHudOptions
import org.melmevik.oneconfig.internal.ui.screens.HudConfigScreen

/**
 * Property names shared by the reset check and the reset action; each matches the name given to
 * HudSettingTarget for its switch below.
 */
private val VISIBILITY_OPTIONS = listOf("showInF3", "showInTab", "showInScreens", "showInChat")

/**
 * Labels come out in KeyPressMode.entries order, so label index i names entries[i]; the dropdown
 * in VisibilityKeyCard depends on this to turn a chosen index back into a mode. The when is
 * exhaustive, so any new enum entry needs a label here.
 */
private fun keyModeLabels() = KeyPressMode.entries.map {
    when (it) {
        KeyPressMode.Held -> translated("oneconfig.preferences.key_mode.held", "Held")
        KeyPressMode.Toggle -> translated("oneconfig.preferences.key_mode.toggle", "Toggle")
        KeyPressMode.QuickPress -> translated("oneconfig.preferences.key_mode.quick_press", "Quick Press")
    }
}

@Composable
fun Settings(hud: Hud?, query: String) {
    if (hud == null) return
    HudSettingsContent(hud) {
        // Local copies of the hud flags, kept per hud, give the reset check below state to observe,
        // because it is keyed on these values and not on the hud fields.
        val showInF3 = remember(hud) { mutableStateOf(hud.showInF3) }
        val showInTab = remember(hud) { mutableStateOf(hud.showInTab) }
        val showInScreens = remember(hud) { mutableStateOf(hud.showInScreens) }
        val showInChat = remember(hud) { mutableStateOf(hud.showInChat) }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            hud.tree?.let { HudConfigScreen(it, query) }
            // Placed before the visibility card, so the keybind controls appear above the four
            // switches.
            if (hud.hasVisibilityKeyMode()) VisibilityKeyCard(hud, query)

            if (hud !is LegacyHudMarker) {
                // Recomputed whenever the hud or one of the visibility toggles changes
                val visibilityCanReset = remember(hud, showInF3.value, showInTab.value, showInScreens.value, showInChat.value) { hudOptionsCanReset(hud, VISIBILITY_OPTIONS) }

                // The same flag feeds canReset and collapsedByDefault, so the card starts
                // collapsed exactly when hudOptionsCanReset reports true for these options.
                CardSection(
                    hudPanelText("visibility", "Visibility"),
                    query,
                    hudPanelText("show_in_f3", "Show in F3 Screen"),
                    hudPanelText("show_in_tab", "Show in Tab List"),
                    hudPanelText("show_in_screens", "Show in GUIs"),
                    hudPanelText("show_in_chat", "Show in Chat"),
                    onReset = remember(hud) {
                        {
                            // Once the hud fields are reset, the local copies are refreshed in a
                            // single snapshot, so the switches and the reset check see all four
                            // new values at once rather than one at a time.
                            resetHudOptions(hud, VISIBILITY_OPTIONS)
                            Snapshot.withMutableSnapshot {
                                showInF3.value = hud.showInF3
                                showInTab.value = hud.showInTab
                                showInScreens.value = hud.showInScreens
                                showInChat.value = hud.showInChat
                            }
                        }
                    },
                    canReset = visibilityCanReset,
                    collapsedByDefault = visibilityCanReset,
                ) {
                    HudSettingTarget(hud, "showInF3") {
                        // Writing only the hud field would leave the switch and the reset check on
                        // the old value, so both change together. The lambda is remembered per
                        // hud, which keeps its identity stable across recompositions.
                        SwitchRow(hudPanelText("show_in_f3", "Show in F3 Screen"), showInF3.value, remember(hud) { { v -> Snapshot.withMutableSnapshot { showInF3.value = v; hud.showInF3 = v } } })
                    }
                    HudSettingTarget(hud, "showInTab") {
                        SwitchRow(hudPanelText("show_in_tab", "Show in Tab List"), showInTab.value, remember(hud) { { v -> Snapshot.withMutableSnapshot { showInTab.value = v; hud.showInTab = v } } })
                    }
                    HudSettingTarget(hud, "showInScreens") {
                        SwitchRow(hudPanelText("show_in_screens", "Show in GUIs"), showInScreens.value, remember(hud) { { v -> Snapshot.withMutableSnapshot { showInScreens.value = v; hud.showInScreens = v } } })
                    }
                    HudSettingTarget(hud, "showInChat") {
                        SwitchRow(hudPanelText("show_in_chat", "Show in Chat"), showInChat.value, remember(hud) { { v -> Snapshot.withMutableSnapshot { showInChat.value = v; hud.showInChat = v } } })
                    }
                }
            }
        }
    }
}

@Composable
private fun VisibilityKeyCard(hud: Hud, query: String) {
    // A missing keybind property is tolerated, but a missing key mode property hides the whole
    // card.
    val keyProp = hud.hudProperty("visibilityKeybind")
    if (hud.hudProperty("visibilityKeyMode") == null) return
    val keyMode = hud.visibilityKeyMode
    // With no keybind property there is nothing to bind, so the mode controls show at once;
    // otherwise they wait until a key is bound.
    val keybindBound = keyProp == null || hud.visibilityKeybind.isBound()
    val title = hudPanelText("visibility_keybind", "Visibility Keybind")
    val keyModeLabel = hudPanelText("key_mode", "Key Mode")
    val holdThreshold = hudPanelText("hold_threshold", "Hold Threshold")

    CardSection(
        title,
        query,
        title,
        keyModeLabel,
        holdThreshold,
    ) {
        if (keyProp != null) {
            HudSettingTarget(hud, "visibilityKeybind") {
                // Keyed on the keybind value, so a new value rebuilds the option and its
                // KeybindOptionData instead of reusing the old instance.
                key(hud.visibilityKeybind) { ControlRow(hudPanelText("key", "Key")) { KeybindOption(KeybindOptionData(keyProp)) } }
            }
        }
        if (keybindBound) {
            HudSettingTarget(hud, "visibilityKeyMode") {
                // The selected index is the mode's ordinal, and a picked index i stores
                // entries[i], matching the label order from keyModeLabels.
                ControlRow(keyModeLabel) { Dropdown(keyModeLabels(), keyMode.ordinal, remember(hud) { { v -> Snapshot.withMutableSnapshot { hud.visibilityKeyMode = KeyPressMode.entries[v] } } }, 176.dp) }
            }
            if (keyMode == KeyPressMode.QuickPress) {
                HudSettingTarget(hud, "visibilityKeyHoldThreshold") {
                    // The threshold is stored as an Int in milliseconds but edited as a Float in
                    // 50 ms steps from 50 to 1000; toInt truncates, so 250f stores 250.
                    ControlRow(holdThreshold) { NumberField(hud.visibilityKeyHoldThreshold.toFloat(), remember(hud) { { v -> Snapshot.withMutableSnapshot { hud.visibilityKeyHoldThreshold = v.toInt() } } }, range = 50f..1000f, step = 50f, unit = "ms", width = 176.dp) }
                }
            }
        }
    }
}
