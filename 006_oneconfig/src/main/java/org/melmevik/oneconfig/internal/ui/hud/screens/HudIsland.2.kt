package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.translated

private val ISLAND_WIDTH = 690.dp
private val ISLAND_EXPANDED_WIDTH = 890.dp
/**
 * 14 + 4 + 1 gives 19dp, used both as inner padding and as spacing between rows.
 */
private val ISLAND_PADDING = (14 + 4 + 1).dp
/**
 * 16 * (42 / 32) gives 21dp.
 */
private val ISLAND_PILL_RADIUS = (16 * ((32 + 2 + 8) / 32F)).dp
/**
 * (17 - 2) / 5 is integer division and gives 3, so the second term is 16 / (191 / 63F), about
 * 5.28.
 */
private val ISLAND_PANEL_RADIUS = ((OneConfigTheme.BaseGridSize / 5 * 5) + (16 / (((64 * ((17 - 2) / 5)) - 1) / 63F))).dp

/** The island surface: a glass layer whose maximum width animates between [ISLAND_WIDTH] and
 * [ISLAND_EXPANDED_WIDTH] as [expanded] changes, and which morphs between the bar (holding [content])
 * and the collapsed pill as [collapsed] changes.
 *
 * While the island is collapsed or collapsing, an invisible tap-catcher covers it and calls [onExpand].
 */
@Composable
fun HudIslandSurface(
    expanded: Boolean,
    collapsed: Boolean,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The corner radius switches at once on `expanded` and is not animated like the width.
    val shape = OneConfigTheme.shape(if (expanded) ISLAND_PANEL_RADIUS else ISLAND_PILL_RADIUS)

    // `widen` drives the maximum width (1 = expanded). `progress` drives the bar/pill morph
    // (0 = bar, 1 = pill): the box size, the crossfade and which children are present.
    val widen = Motion.animateFloatAsState(
        targetValue = if (expanded) 1f else 0f,
        animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
        label = "islandWiden",
    )
    val progress = Motion.animateFloatAsState(
        targetValue = if (collapsed) 1f else 0f,
        animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
        label = "islandCollapse",
    )
    val expandLabel = translated("oneconfig.hud.island.expand", "Show the bar")
    val surfaceModifier = modifier
        .widthIn(max = lerp(ISLAND_WIDTH, ISLAND_EXPANDED_WIDTH, widen.value))
        .islandGlass(shape)
        .clip(shape)
        .then(if (interactionSource != null) Modifier.hoverable(interactionSource) else Modifier)
    // The bar and the pill share one box whose size is interpolated between theirs by `progress`;
    // both are centred in it and the catcher fills it.
    val policy = remember(progress) {
        MeasurePolicy { measurables, constraints ->
            // The bar fills the available width; the pill takes its natural size.
            val bar = measurables.firstOrNull { it.layoutId == "bar" }
                ?.measure(constraints.copy(minWidth = constraints.maxWidth))
            // Zero minimums let the pill keep its natural size even when the parent imposes a
            // minimum.
            val pill = measurables.firstOrNull { it.layoutId == "pill" }
                ?.measure(constraints.copy(minWidth = 0, minHeight = 0))
            // Whichever child is missing takes the size of the other one.
            val barW = bar?.width ?: pill?.width ?: 0
            val barH = bar?.height ?: pill?.height ?: 0
            // This state is read during measurement, so each animation frame re-measures with the
            // new fraction.
            val f = progress.value
            // For example, a 600-wide bar, a 200-wide pill and f = 0.25 give 600 - 400 * 0.25 =
            // 500.
            val w = (barW + ((pill?.width ?: barW) - barW) * f).roundToInt()
            val h = (barH + ((pill?.height ?: barH) - barH) * f).roundToInt()
            // The catcher is measured after the box size is known, with fixed constraints so it
            // covers exactly that box.
            val catcher = measurables.firstOrNull { it.layoutId == "catcher" }
                ?.measure(Constraints.fixed(w, h))
            layout(w, h) {
                // A child larger than the interpolated box gets a negative offset and is clipped
                // by the surface shape.
                bar?.let { it.place((w - it.width) / 2, (h - it.height) / 2) }
                pill?.let { it.place((w - it.width) / 2, (h - it.height) / 2) }
                // The catcher is placed last so it sits above the bar and pill and takes their
                // taps.
                catcher?.place(0, 0)
            }
                }
    }
    Layout(
        modifier = surfaceModifier,
        measurePolicy = policy,
        content = {
            // The bar stays until the morph to the pill has fully finished.
            if (progress.value < 1f) {
                Column(
                    modifier = Modifier
                        .layoutId("bar")
                        .graphicsLayer { alpha = 1f - progress.value }
                        .animateContentSize()
                        .padding(ISLAND_PADDING),
                    verticalArrangement = Arrangement.spacedBy(ISLAND_PADDING),
                    horizontalAlignment = Alignment.Start,
                ) { content() }
            }
            // The pill is present only while the island is collapsing or collapsed.
            if (progress.value > 0f) {
                IslandPillContent(
                    modifier = Modifier
                        .layoutId("pill")
                        .graphicsLayer { alpha = progress.value },
                )
            }
            // The tap-catcher that expands the island again.
            if (collapsed || progress.value > 0f) {
                // Keying on `collapsed` adds the catcher on the first frame, while `progress` is
                // still 0. It stays through the whole expand morph, so the bar's controls take no
                // taps until the pill is gone.
                Box(Modifier.layoutId("catcher").oneConfigClickable(expandLabel, onExpand, role = A11yRole.Button))
            }
        },
    )
}
