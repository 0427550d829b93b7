package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.oneconfig.api.hud.v1.HudManager
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.ModalPanel
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.cornerRadiusOrNull

/** Translated, namespaced `oneconfig.hud.tour.*` copy. */
internal fun tourString(key: String): String = Platform.i18n().translateString("oneconfig.hud.tour.$key")

private val TOUR_CARD_WIDTH = 280.dp
private val SPOTLIGHT_RADIUS = 8.dp
private val GHOST_RADIUS = 4.dp

/**
 * Where to place the tour card inside the root window. [focus] is the spotlight rect (root-local) or
 * null for a centered card. With [bottom] the card sits at the bottom and moves to the left of [avoid]
 * (an editor panel) when it would cover it; otherwise it tries right, left, below and above the focus,
 * falling back to bottom-centre.
 */
private fun placeTourCard(
    root: IntSize,
    card: IntSize,
    focus: Rect?,
    gap: Float,
    margin: Float,
    bottom: Boolean,
    avoid: Rect?,
): Offset {
    val centered = Offset((root.width - card.width) / 2f, (root.height - card.height) / 2f)
    // Clamped so the range never inverts when the card is wider than the root. For example, root
    // 300, card 280 and margin 16 give 4, which is raised to 16, pinning the card at the margin.
    // `coerceIn` below would throw if maxX were below margin.
    val maxX = (root.width - card.width - margin).coerceAtLeast(margin)
    val maxY = (root.height - card.height - margin).coerceAtLeast(margin)

    if (bottom) {
        // In bottom mode the card is always at `maxY`, and only x changes.
        val slot = Offset(centered.x.coerceAtLeast(margin), maxY)
        val cardRect = Rect(slot, Size(card.width.toFloat(), card.height.toFloat()))
        if (avoid == null || !avoid.overlaps(cardRect)) return slot
        // flip to the panel's left when the card would overlap it
        return Offset((avoid.left - gap - card.width).coerceAtLeast(margin), maxY)
    }

    if (focus == null) return centered
    val besideY = (focus.center.y - card.height / 2f).coerceIn(margin, maxY)
    val aroundX = (focus.center.x - card.width / 2f).coerceIn(margin, maxX)
    // Candidates are tried in order: right, left, below, above. The first one lying wholly within
    // the margins wins; otherwise the card goes bottom-centre. That fallback x is not clamped.
    return listOf(
        Offset(focus.right + gap, besideY),
        Offset(focus.left - gap - card.width, besideY),
        Offset(aroundX, focus.bottom + gap),
        Offset(aroundX, focus.top - gap - card.height),
    ).firstOrNull { it.x >= margin && it.y >= margin && it.x <= maxX && it.y <= maxY } ?: Offset(centered.x, maxY)
}

private const val TOUR_MOTION_MILLIS = 220

/**
 * The guided walk: spotlights a region, floats an instruction card beside it, and on interactive steps
 * keeps Next disabled until [taskDone]. Interactive steps drop the scrim so the real controls show through.
 */
@Composable
internal fun HudTourOverlay(
    step: HudTourStep,
    focus: Rect?,
    task: String?,
    taskDone: Boolean,
    dragHint: Pair<Rect, Rect>?,
    avoid: Rect?,
    modifier: Modifier = Modifier,
    cardModifier: Modifier = Modifier,
    nextModifier: Modifier = Modifier,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onSkip: () -> Unit,
) {
    val theme = LocalTheme.current
    val density = LocalDensity.current
    var rootSize by remember { mutableStateOf(IntSize.Zero) }
    var cardSize by remember { mutableStateOf(IntSize.Zero) }

    // The focus rect is padded by 6dp so the ring does not hug the content. Placement also uses
    // this padded rect.
    val hole = focus?.inflate(with(density) { 6.dp.toPx() })
    // With no focus, the hole collapses to a zero-size rect at the root centre. The spotlight
    // shrinks toward the middle while `ringAlpha` fades the ring out, instead of jumping.
    val safeHole = hole ?: Rect(Offset(rootSize.width / 2f, rootSize.height / 2f), Size.Zero)
    // The spotlight glides between regions rather than snapping.
    val spot = tween<Float>(TOUR_MOTION_MILLIS)
    val hl by Motion.animateFloatAsState(safeHole.left, spot, "tourHoleLeft")
    val ht by Motion.animateFloatAsState(safeHole.top, spot, "tourHoleTop")
    val hr by Motion.animateFloatAsState(safeHole.right, spot, "tourHoleRight")
    val hb by Motion.animateFloatAsState(safeHole.bottom, spot, "tourHoleBottom")
    val ringAlpha by Motion.animateFloatAsState(if (hole != null) 1f else 0f, spot, "tourRingAlpha")
    // The scrim alpha is multiplied into the theme scrim's own alpha, so 1 keeps the theme's tint
    // rather than making it opaque.
    val scrimAlpha by Motion.animateFloatAsState(if (step.interactive) 0f else 1f, spot, "tourScrimAlpha")
    val scrimColor = theme.scrimColor

    // Hidden until both root and card are measured; the first placement snaps, later moves animate.
    val measured = rootSize.width > 0 && cardSize.width > 0
    var placed by remember { mutableStateOf(false) }
    val target = if (!measured) {
        Offset.Zero
    } else {
        placeTourCard(
            root = rootSize,
            card = cardSize,
            focus = hole,
            gap = with(density) { 12.dp.toPx() },
            margin = with(density) { 16.dp.toPx() },
            bottom = step.interactive,
            avoid = avoid,
        )
    }
    // The first placement uses a 0ms tween so the card snaps into place. `placed` only turns true
    // after `measured`, and it never resets, so every later move animates over
    // `TOUR_MOTION_MILLIS`.
    val cardSpec = tween<Float>(if (placed) TOUR_MOTION_MILLIS else 0)
    val cardX by Motion.animateFloatAsState(target.x, cardSpec, "tourCardX")
    val cardY by Motion.animateFloatAsState(target.y, cardSpec, "tourCardY")
    // This effect runs after the composition that first sees `measured`. That frame still uses the
    // snap spec and the offset reads `target` directly.
    LaunchedEffect(measured) { if (measured) placed = true }

    Box(modifier.fillMaxSize().onSizeChanged { rootSize = it }) {
        // If the theme shape yields no corner radius, the cutout and ring use square corners.
        val spotlightRadius = OneConfigTheme.shape(SPOTLIGHT_RADIUS).cornerRadiusOrNull() ?: 0.dp
        // The scrim + cutout: an even-odd path whose ROUNDED inner rect knocks out
        // the spotlight corners. The outer rect covers the canvas and is grown to
        // contain the spotlight, but never tightened. The scrim fades out on
        // interactive steps; the accent ring fades out when nothing is focused.
        Canvas(Modifier.fillMaxSize()) {
            val radius = CornerRadius(spotlightRadius.toPx())
            val cutout = Path().apply {
                fillType = PathFillType.EvenOdd
                val pad = 2.dp.toPx()
                // The outer rect is grown by the hole plus 2dp padding, so the rounded hole always
                // sits inside it. Under even-odd filling, any part of the hole outside the outer
                // rect would be filled instead of cut out, for example while the spotlight slides
                // partly off-screen.
                addRect(Rect(minOf(0f, hl - pad), minOf(0f, ht - pad), maxOf(size.width, hr + pad), maxOf(size.height, hb + pad)))
                addRoundRect(RoundRect(hl, ht, hr, hb, radius))
            }
            drawPath(cutout, scrimColor.copy(alpha = scrimColor.alpha * scrimAlpha))
            if (ringAlpha > 0f) {
                drawRoundRect(
                    color = accent.copy(alpha = ringAlpha),
                    topLeft = Offset(hl, ht),
                    size = Size(hr - hl, hb - ht),
                    cornerRadius = radius,
                    style = Stroke(1.5.dp.toPx()),
                )
            }
        }

        if (dragHint != null) {
            TourDragHint(dragHint.first, dragHint.second)
        }

        // The instruction card, floated beside the spotlight.
        ModalPanel(
            Modifier
                .align(Alignment.TopStart)
                .offset { IntOffset((if (placed) cardX else target.x).roundToInt(), (if (placed) cardY else target.y).roundToInt()) }
                .graphicsLayer { alpha = if (measured) 1f else 0f }
                .then(cardModifier)
                .onSizeChanged { cardSize = it },
            TOUR_CARD_WIDTH,
            padding = PaddingValues(16.dp),
            spacing = 8.dp,
        ) {
            // Progress dots.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Every step up to and including the current one is filled with the accent colour.
                for (entry in HudTourStep.entries) {
                    Box(
                        Modifier
                            .size(6.dp)
                            .background(
                                if (entry.ordinal <= step.ordinal) accent else theme.borderColor,
                                theme.shapes.circle,
                            ),
                    )
                }
            }

            Text(step.title, OneConfigTheme.typography.bodyMedium, color = theme.textColor)
            Text(
                step.body,
                color = theme.textColorSecondary,
                fontSize = OneConfigTheme.typography.small.fontSize,
                lineHeight = 17.sp,
            )

            if (task != null) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(accent.copy(alpha = 0.12f), theme.buttonShape)
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(if (taskDone) "check-circle" else "move", accent, Modifier.size(16.dp))
                    Text(
                        task,
                        color = theme.textColor,
                        fontSize = OneConfigTheme.typography.small.fontSize,
                        lineHeight = 17.sp,
                    )
                }
            }

            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Skip is hidden on the last step, where Next becomes Finish.
                if (!step.isLast) {
                    TourButton(tourString("skip"), false, onClick = onSkip)
                }
                Spacer(Modifier.weight(1f))
                if (!step.isFirst) {
                    TourButton(tourString("back"), false, onClick = onBack)
                }
                // Next is enabled on non-interactive steps, and on interactive steps only once
                // `taskDone` is true.
                TourButton(
                    tourString(if (step.isLast) "finish" else "next"),
                    true,
                    !step.interactive || taskDone,
                    nextModifier,
                    onNext,
                )
            }
        }
    }
}

/**
 * Action miniature for drag tasks, looped: a translucent accent ghost of
 * [from] traveling to the dashed destination [to].
 */
@Composable
private fun TourDragHint(from: Rect, to: Rect) {
    val progress = tourDragProgress()
    // If the theme gives no radius, the ghost corners are square.
    val ghostRadius = OneConfigTheme.shape(GHOST_RADIUS).cornerRadiusOrNull() ?: 0.dp
    val handleRing = LocalTheme.current.onMedia // the high-contrast "you grab here" cue
    Canvas(Modifier.fillMaxSize()) {
        val radius = CornerRadius(ghostRadius.toPx())
        val stroke = 1.5.dp.toPx()
        val dash = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
        // Destination slot, dashed outline.
        drawRoundRect(
            color = accent.copy(alpha = 0.8f),
            topLeft = to.topLeft,
            size = to.size,
            cornerRadius = radius,
            style = Stroke(stroke, pathEffect = dash),
        )
        drawLine(accent.copy(alpha = 0.5f), from.center, to.center, strokeWidth = stroke, pathEffect = dash)

        // Ghost: [from] moved towards [to] by the current progress.
        val ghost = from.translate((to.topLeft - from.topLeft) * progress)
        drawRoundRect(accent.copy(alpha = 0.2f), ghost.topLeft, ghost.size, radius)
        drawRoundRect(accent, ghost.topLeft, ghost.size, radius, style = Stroke(stroke))
        // The press point: a ringed dot at the ghost's centre.
        drawCircle(handleRing, radius = 7.dp.toPx(), center = ghost.center)
        drawCircle(accent, radius = 5.dp.toPx(), center = ghost.center)
    }
}

/** Looping 0..1 drag progress: rests at the start, eases over, then holds at the end. */
@Composable
private fun tourDragProgress(): Float {
    val progress by Motion.animateInfiniteFloat(
        0f,
        1f,
        infiniteRepeatable(keyframes {
            // Timeline over 2200ms: hold at 0 until 400, ease to 1 with `FastOutSlowInEasing`
            // until 1600, then hold at 1 until 2200 before restarting.
            durationMillis = 2200
            0f at 0
            // The `using` easing applies to the segment that starts at this keyframe, from 400 to
            // 1600.
            0f at 400 using FastOutSlowInEasing
            1f at 1600
            1f at 2200
        }),
        "tourDragProgress",
    )
    return progress
}

/** Compact tour button: primary or ghost style. */
@Composable
private fun TourButton(text: String, primary: Boolean, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) =
    TextButton(text, onClick, modifier, if (primary) ControlStyle.Primary else ControlStyle.Ghost, ControlSize.Compact, enabled)

/** Removes the walkthrough's chrome rects when the tour leaves composition. */
private class TourChromeDisposer(
    private val chromeRects: SnapshotStateMap<String, Rect>,
) : DisposableEffectResult {
    override fun dispose() {
        // Both keys go unconditionally, unlike TourChromeCleanup, which drops each only under its
        // own condition.
        chromeRects.remove("tour")
        chromeRects.remove("tour-card")
    }
}

/**
 * The guided tour over the HUD editor while [tourStep] holds a step: [HudTourOverlay] spotlights the step's part of
 * the editor, found in [chromeRects] (window pixels; the library, else the island; the settings panel, which the
 * panel's steps open for a selected HUD) or, for a HUD, the selected or first HUD ([mcToScreen] window pixels per GUI
 * pixel). The interactive step asks for two HUDs side by side and shows the drag that does it. While a step that is
 * not interactive shows, the tour's rect ("tour") covers the editor. Back and Next walk the steps; Next on the last
 * one and Skip end the tour.
 */
@Composable
internal fun HudTour(
    tourStep: MutableState<HudTourStep?>,
    chromeRects: SnapshotStateMap<String, Rect>,
    mcToScreen: Float,
    panelOpen: MutableState<Boolean>,
) {
    val step = tourStep.value
    val tourBlocksEditor = step != null && !step.interactive
    LaunchedEffect(tourBlocksEditor, step) { clearTourChromeRects(tourBlocksEditor, chromeRects, tourStep) }
    DisposableEffect(Unit) { TourChromeDisposer(chromeRects) }
    if (step == null) return
    val huds = HudManager.activeInstances.filter { !it.effectivelyHidden }
    LaunchedEffect(step) {
        if (step.focus == HudTourFocus.Panel) {
            if (HudDesignSession.activeSelection.isEmpty()) huds.firstOrNull()?.let { HudDesignSession.activeSelection = listOf(it) }
            panelOpen.value = true
        }
    }
    val onScreen = { r: Rect -> Rect(r.left * mcToScreen, r.top * mcToScreen, r.right * mcToScreen, r.bottom * mcToScreen) }
    val focus = when (step.focus) {
        HudTourFocus.None -> null
        HudTourFocus.Library -> chromeRects["library"] ?: chromeRects["island"]
        HudTourFocus.Hud -> (HudDesignSession.activeSelection.firstOrNull() ?: huds.firstOrNull())?.let { onScreen(hudRect(it)) }
        HudTourFocus.AnchorMenu -> chromeRects["anchor-menu"]
        HudTourFocus.Panel -> chromeRects["settings-panel"]
    }
    val task = if (step.interactive) tourString("${step.id}.task") else null
    // Done once two HUDs touch (their edges meet or they overlap).
    val taskDone = step.interactive && huds.any { a -> huds.any { b -> a !== b && hudRect(a).inflate(1f).overlaps(hudRect(b)) } }
    val dragHint = if (step.interactive && huds.size >= 2) {
        val from = onScreen(hudRect(huds[0]))
        val to = onScreen(hudRect(huds[1]))
        from to Rect(Offset(to.right, to.top), from.size)
    } else null
    val tourHasFocus = remember { mutableStateOf(false) }
    val tourFocusRequester = remember { FocusRequester() }
    LaunchedEffect(step) { focusTourCard(tourBlocksEditor, Controllers.isActive(), tourHasFocus, tourFocusRequester) }
    HudTourOverlay(
        step, focus, task, taskDone, dragHint, chromeRects["settings-panel"],
        modifier = if (tourBlocksEditor) Modifier.onGloballyPositioned { chromeRects["tour"] = it.boundsInRoot() } else Modifier,
        cardModifier = Modifier
            .onGloballyPositioned { chromeRects["tour-card"] = it.boundsInRoot() }
            .focusRequester(tourFocusRequester)
            .onFocusChanged { tourHasFocus.value = it.hasFocus },
        onBack = { tourStep.value = step.offset(-1) },
        onNext = { tourStep.value = step.offset(1) },
        onSkip = { tourStep.value = null },
    )
}
