package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherSlot
import org.melmevik.oneconfig.internal.ui.components.translated

private val LAUNCHER_BUTTON_WIDTH = 186.dp

/** Gap between neighbouring buttons in the launcher row. */
private val LAUNCHER_BUTTON_GAP = 3.dp

/** Rise handed to the mark's graphics layer. */
private val LAUNCHER_RISE = 5.dp

/** Slide distance handed to the side buttons. */
private val LAUNCHER_SLIDE = 7.dp

private val LAUNCHER_DIM_WIDTH = 920.dp
private val LAUNCHER_DIM_HEIGHT = 72.dp

/**
 * The launcher: a backdrop canvas, the mark, and a row with the main button centred between the
 * [HudEditorLauncherSlot.Start] buttons of [extras] on its left and the [HudEditorLauncherSlot.End]
 * buttons on its right.
 *
 * @param onMods invoked when the centred button is activated.
 */
@Composable
fun HudLauncher(
    onMods: () -> Unit,
    extras: List<HudEditorLauncherButton>,
    interactive: Boolean,
    intro: () -> Float,
    modifier: Modifier = Modifier,
    markModifier: Modifier = Modifier,
    buttonsModifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val riseDepth = with(density) { LAUNCHER_RISE.toPx() }
    val slideDepth = with(density) { LAUNCHER_SLIDE.toPx() }
    val irisRim: () -> Float = { EaseOutCubic.transform(stage(intro(), 0.15f, 0.5f)) }
    val modsLabel = translated("oneconfig.hud.island.mods", "Mods")
    val startButtons = extras.filter { it.slot == HudEditorLauncherSlot.Start }
    val endButtons = extras.filter { it.slot == HudEditorLauncherSlot.End }

    Layout(
        modifier = modifier,
        content = {
            Canvas(
                modifier = Modifier.size(LAUNCHER_DIM_WIDTH, LAUNCHER_DIM_HEIGHT)
                    .graphicsLayer { applyIntroLayer(intro, this) },
            ) { drawLauncherGlow(this) }
            LauncherMark(markModifier.graphicsLayer { applyRiseLayer(intro, riseDepth, this) })

            // Main button centred, start buttons mirrored to its left, end buttons to its right.
            Layout(
                modifier = buttonsModifier,
                content = {
                    LauncherButton(modsLabel, onMods, interactive, irisRim, Modifier.width(LAUNCHER_BUTTON_WIDTH)) { launcherLabel(modsLabel) }
                    startButtons.asReversed().forEach { sideButton(interactive, irisRim, intro, slideDepth, it, 1f) }
                    endButtons.forEach { sideButton(interactive, irisRim, intro, slideDepth, it, -1f) }
                },
                measurePolicy = remember(startButtons) {
                    MeasurePolicy { measurables, constraints ->
                        val loose = constraints.copy(minWidth = 0, minHeight = 0)
                        val gap = LAUNCHER_BUTTON_GAP.roundToPx()
                        val mainBtn = measurables[0].measure(loose)
                        // Children arrive in content order: the main button, then the start
                        // buttons reversed, then the end buttons. The split at 1 +
                        // startButtons.size relies on that order, so the policy is remembered
                        // against startButtons.
                        val start = measurables.subList(1, 1 + startButtons.size).map { it.measure(loose) }
                        val end = measurables.subList(1 + startButtons.size, measurables.size).map { it.measure(loose) }
                        // Both flanks take the wider side's width so the main button stays centred.
                        val side = maxOf(start.sumOf { it.width + gap }, end.sumOf { it.width + gap })
                        // The main button is always in this list, so maxOf never sees an empty
                        // list.
                        val height = (start + end + mainBtn).maxOf { it.height }
                        // With those widths and a 186 main button, the row is 186 + 186 × 2 = 558
                        // wide.
                        layout(mainBtn.width + side * 2, height) {
                            mainBtn.place(side, (height - mainBtn.height) / 2)
                            var x = side
                            // Start buttons are walked leftwards from the main button's left edge.
                            // The reversed list makes the first one placed sit nearest the main
                            // button.
                            start.forEach { x -= gap + it.width; it.place(x, (height - it.height) / 2) }
                            x = side + mainBtn.width
                            end.forEach { x += gap; it.place(x, (height - it.height) / 2); x += it.width }
                        }
                    }
                },
            )
        },
        measurePolicy = remember {
            MeasurePolicy { measurables, constraints ->
                val loose = constraints.copy(minWidth = 0, minHeight = 0)
                val placeables = measurables.map { it.measure(loose) }
                // The outer box takes the largest child on each axis and centres every child in
                // it.
                val width = placeables.maxOf { it.width }
                val height = placeables.maxOf { it.height }
                layout(width, height) {
                    placeables.forEach { it.place((width - it.width) / 2, (height - it.height) / 2) }
                }
            }
        },
    )
}
