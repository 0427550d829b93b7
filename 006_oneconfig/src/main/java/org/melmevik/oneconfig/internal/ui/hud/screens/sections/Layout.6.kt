package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget

// ── Padding section ───────────────────────────────────────────────────────────

@Composable
private fun layoutPadding(hud: Hud, perSideState: MutableState<Boolean>, padLeftState: MutableState<Float>, padRightState: MutableState<Float>, padTopState: MutableState<Float>, padBottomState: MutableState<Float>, col1: Dp) {
    val perSideSwitch: @Composable () -> Unit = { perSideSwitchContent(hud, perSideState, padLeftState, padRightState, padTopState, padBottomState) }
    // The per-side flag is passed as the fold state; the second GridRow holds the right and bottom
    // spinners.
    RowWithFold(
        perSideValue(perSideState),
        {
            GridRow(
                col1,
                { perSideRowContent(hud, col1, perSideState, padLeftState, padRightState) },
                {
                    // Read on every recomposition, so flipping the per-side switch swaps a
                    // top-only spinner for the combined vertical one.
                    if (perSideValue(perSideState)) {
                        HudSettingTarget(hud, "padTop", emptyArray()) { padTopTarget(hud, padTopState) }
                    } else {
                        // Without per-side padding, one spinner sets top and bottom together.
                        PadSpinner(hudPanelText("vertical", "Vertical"), padTopValue(padTopState), gridCol2, remember(hud) { { value: Float -> onPadTopChanged(hud, padTopState, padBottomState, value) } })
                    }
                },
                perSideSwitch,
            )
        },
        {
            // Right and bottom each write their local state and the matching hud field, so the
            // spinner and the hud stay in step; remember(hud) keeps one callback per hud.
            GridRow(
                col1,
                { HudSettingTarget(hud, "padRight", emptyArray()) { PadSpinner(hudPanelText("right", "Right"), padRightValue(padRightState), col1, remember(hud) { { value: Float -> setPadRightValue(padRightState, value); hud.padRight = value } }) } },
                { HudSettingTarget(hud, "padBottom", emptyArray()) { PadSpinner(hudPanelText("bottom", "Bottom"), padBottomValue(padBottomState), gridCol2, remember(hud) { { value: Float -> setPadBottomValue(padBottomState, value); hud.padBottom = value } }) } },
            )
        },
    )
}
