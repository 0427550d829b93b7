package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.internal.ui.hud.resetHudOptions
import org.melmevik.oneconfig.internal.ui.hud.hudOptionsCanReset

/**
 * Builds the layout cards for one hud, passing the query to each card together with its item
 * names.
 */
@Composable
internal fun HudLayoutSection(
    hud: Hud,
    query: String,
) {
    // Each of these states is read from the hud once, on first composition, and is not re-read if
    // the hud changes later.
    val locked = remember { mutableStateOf(hud.locked) }
    val staticWidth = remember { mutableStateOf(hud.staticWidth) }
    val staticW = remember { mutableStateOf(hud.staticW) }
    val staticH = remember { mutableStateOf(hud.staticH) }
    val alignment = remember { mutableStateOf(hud.alignment) }
    val effectiveGrowthAnchor = hud.effectiveGrowthAnchor
    // Keyed on the effective anchor, so the local state is rebuilt whenever the hud reports a
    // different one; other edits keep their value between recompositions.
    val growthAnchor = remember(effectiveGrowthAnchor) { mutableStateOf(effectiveGrowthAnchor) }
    // A null from toAlign falls back to centre alignment.
    val growthAlign = growthAnchor.value.toAlign() ?: PolyAlign.Center
    val padLeft = remember { mutableStateOf(hud.padLeft) }
    val padRight = remember { mutableStateOf(hud.padRight) }
    val padTop = remember { mutableStateOf(hud.padTop) }
    val padBottom = remember { mutableStateOf(hud.padBottom) }
    // Per-side mode starts enabled when the stored padding is asymmetric.
    val perSide = remember {
        mutableStateOf(padLeft.value != padRight.value || padTop.value != padBottom.value)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Non-legacy huds always show the scale options; legacy huds show them only when
        // supportsScale is true.
        val scalable = hud !is LegacyHudMarker || hud.supportsScale

        CardSection(
            title = if (scalable) hudPanelText("position_scale", "Position & Scale") else hudPanelText("position", "Position"),
            query = query,
            itemNames = (
                listOf(
                    "X",
                    "Y",
                    hudPanelText("lock_position", "Lock position"),
                    "Reset to default position",
                ) + if (scalable) listOf(
                    hudPanelText("scale", "Scale"),
                    hudPanelText("follow_gui_scale", "Follow GUI scale"),
                    "Use Minecraft GUI Scale",
                ) else emptyList()
            ).toTypedArray(),
            onReset = { hud.resetHudOptions(POSITION_SCALE_OPTIONS, resetLocations = true) },
            canReset = hud.hudOptionsCanReset(POSITION_SCALE_OPTIONS, resetLocations = true),
        ) { col1 ->
            layoutPositionContent(hud, scalable, locked, col1)
        }

        // Legacy huds get only the position card; size and padding are never shown for them.
        if (hud !is LegacyHudMarker) {
            CardSection(
                title = hudPanelText("size_alignment", "Size & Alignment"),
                query = query,
                itemNames = listOf(
                    hudPanelText("static_size", "Static size"),
                    hudPanelText("width", "Width"),
                    hudPanelText("height", "Height"),
                    hudPanelText("anchor", "Anchor"),
                    hudPanelText("content_alignment", "Content alignment"),
                    "Alignment",
                    "Growth anchor",
                ).toTypedArray(),
                onReset = { hud.resetHudOptions(SIZE_OPTIONS) },
                canReset = hud.hudOptionsCanReset(SIZE_OPTIONS),
            ) { col1 ->
                layoutSizeContent(hud, staticWidth, staticW, staticH, growthAlign, growthAnchor, alignment, col1)
            }

            CardSection(
                title = hudPanelText("padding", "Padding"),
                query = query,
                itemNames = listOf(
                    hudPanelText("horizontal", "Horizontal"),
                    hudPanelText("vertical", "Vertical"),
                    hudPanelText("per_side", "Per side"),
                    hudPanelText("left", "Left"),
                    hudPanelText("right", "Right"),
                    hudPanelText("top", "Top"),
                    hudPanelText("bottom", "Bottom"),
                ).toTypedArray(),
                onReset = { hud.resetHudOptions(PADDING_OPTIONS) },
                canReset = hud.hudOptionsCanReset(PADDING_OPTIONS),
            ) { col1 ->
                layoutPaddingContent(hud, perSide, padLeft, padRight, padTop, padBottom, col1)
            }
        }
    }
}

/**
 * These must be assigned before the first composition, because canReset reads them during
 * composition; reading one earlier throws UninitializedPropertyAccessException.
 */
private lateinit var POSITION_SCALE_OPTIONS: List<String>
private lateinit var SIZE_OPTIONS: List<String>
private lateinit var PADDING_OPTIONS: List<String>
