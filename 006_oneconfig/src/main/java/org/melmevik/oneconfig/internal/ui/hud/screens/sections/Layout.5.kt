package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudAnchor
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.components.AlignmentPicker
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

private object LayoutSection {
    @Composable
    fun Size(hud: Hud, col1: Dp, staticW: MutableState<Boolean>, staticH: MutableState<Boolean>) {
        GridRow(col1, {
            widthInput(hud, col1, staticW)
        }, {
            // "staticH" ties this row to the HUD's fixed-height setting.
            HudSettingTarget(hud, "staticH") {
                LabeledControl(hudPanelText("height", "Height")) {
                    heightInput(hud, staticH)
                }
            }
        })
    }

    @Composable
    fun AlignmentControl(hud: Hud, staticWidth: MutableState<Boolean>, alignment: MutableState<PolyAlign>, growthAnchor: MutableState<HudAnchor>, growthAlign: PolyAlign) {
        // The label, picker value and hint all switch on the same fixed-width check, so they
        // always describe the same mode.
        LabeledControl(
            text = if (isStaticWidth(staticWidth)) hudPanelText("content_alignment", "Content alignment") else hudPanelText("anchor", "Anchor"),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // With a fixed width the picker aligns the content; otherwise it moves the growth anchor.
                AlignmentPicker(
                    if (isStaticWidth(staticWidth)) currentAlignment(alignment) else growthAlign,
                    remember(hud, growthAnchor) {
                        { align: PolyAlign ->
                            Snapshot.withMutableSnapshot {
                                // The mode is read when the pick happens, not when the lambda was
                                // built, so toggling fixed width needs no new lambda.
                                if (isStaticWidth(staticWidth)) {
                                    setAlignmentState(alignment, align)
                                    hud.alignment = align
                                } else {
                                    setGrowthAnchorState(growthAnchor, HudAnchor.of(align))
                                    // This reads back the anchor just stored; inside the snapshot
                                    // it sees that new value.
                                    hud.setGrowthAnchorKeepingPosition(currentGrowthAnchor(growthAnchor))
                                }
                            }
                        }
                    },
                )
                Text(
                    text = if (isStaticWidth(staticWidth)) hudPanelText("content_alignment.hint", "Aligns the content inside the fixed box") else hudPanelText("anchor.hint", "Pins this corner or edge in place;\nthe HUD only grows away from it"),
                    color = LocalTheme.current.textColorSecondary,
                    fontSize = OneConfigTheme.typography.small.fontSize,
                )
            }
        }
    }
}
