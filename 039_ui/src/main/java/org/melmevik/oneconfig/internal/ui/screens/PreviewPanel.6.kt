/*
 * Draws a floating preview panel with a small tab above it. The user can drag the panel, resize it
 * from any corner, fold it down to just the tab, and switch between its smallest and largest
 * scale. Gestures and buttons write `state.target` and `state.scale`. A snapshotFlow collector
 * then moves the on-screen position `shown` toward the clamped target: it jumps while the panel is
 * grabbed and animates otherwise. The panel box is placed from the bottom-end corner and the tab
 * row from the top-start corner, and both are derived from `shown`, so they stay in step. A
 * one-time reveal slides both up from below, and the collapse animation slides only the panel down
 * past the tab.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Animatable
import org.melmevik.design.ui.components.Icon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.graphics.Shape
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.popupSurface
import org.melmevik.design.ui.internal.components.polyGlassSurface
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Pixel tolerance, as `snap`, within which a released drag sticks to an area edge and a released
 * resize sticks to an end of the scale range.
 */
private val PreviewSnapDistance = 16.dp

/**
 * Size of each corner resize handle and width of the tab's grip; half of it, in pixels, is
 * `cornerRadius`, used to inset the corner dots.
 */
private val PreviewCorner = 24.dp

/**
 * Height of the tab strip; the panel's layers are padded down by this so the tab occupies the
 * strip above them.
 */
private val PreviewTabHeight = 34.dp

private val PreviewTabButton = 28.dp

/**
 * Subtracted from the tab's corner radius to round the tab buttons, floored at 0.dp.
 */
private val PreviewTabButtonInset = 6.dp

/** The panel's elevation — shared by the surface shadow and the tab's detached shadow. */
private val PreviewElevation = 6.dp

@Composable
internal fun PreviewPanel(callback: Any, tree: Tree, id: String) {
    // Pixel gap kept between a resting tab and the right edge of the area.
    val margin = with(LocalDensity.current) { 12.dp.toPx() }
    // Remembered without a key, so position, scale and hidden flag outlive changes of `id`; only
    // `shown` is re-keyed on `id`.
    val state = remember { PreviewPanelState(Offset.Zero) }
    // `basePx` is the panel size at scale 1; every panel size below is this multiplied by the
    // clamped scale.
    val basePx = LocalPopupMeasured.current?.previewBase ?: return // no measured panel, no preview
    val theme = PolyTheme.current
    val density = LocalDensity.current
    // Extra distance, beyond the panel's height, that the panel and tab travel when collapsed or
    // before the reveal finishes.
    val hiddenGap = with(density) { PolyTheme.spacing.s.toPx() }
    val gripWidth = PreviewCorner
    val sizeButtonWidth = PreviewTabButton
    // The tab is three pieces side by side, so with the constants above it is 28 + 24 + 28 = 80dp
    // wide and 34dp high.
    val tabPx = with(density) {
        Size((PreviewTabButton + gripWidth + sizeButtonWidth).toPx(), PreviewTabHeight.toPx())
    }
    val tabRadiusDp = PreviewTabHeight / 2
    val tabRadius = with(density) { tabRadiusDp.toPx() }

    val glow = -19f

    // 0 while the panel is open, 1 once it is folded down to just the tab.
    val collapse = Motion.animateFloatAsState(if (state.hidden) 1f else 0f, tween(Motion.standard), "PreviewCollapse")
    // Runs from 0 to 1 once; offsets multiply by `1 - reveal`, so at 0 panel and tab start one
    // panel, tab and gap below their resting spot.
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) { reveal.animateTo(1f, tween(Motion.standard)) }

    // Half of the corner size, e.g. 12dp in pixels; the grip dots sit half of this (6dp) in from
    // the handle's edges.
    val cornerRadius = with(density) { PreviewCorner.toPx() / 2f }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The space the panel may move in, below the tab's row.
        val area = with(density) { Size(maxWidth.toPx(), maxHeight.toPx() - tabPx.height) }
        // Held with rememberUpdatedState so gesture lambdas, whose pointerInput keys do not
        // include sizes, read the current range and limits instead of those from the first
        // composition.
        val scaleRange by rememberUpdatedState(previewScaleRange(basePx, area))
        // Only the displayed scale is clamped; `state.scale` itself is clamped again as gestures
        // write it.
        val scale = state.scale.coerceIn(scaleRange.start, scaleRange.endInclusive)
        // Area 800×500 with a 300×200 panel gives limits (500, 300); a panel larger than the area
        // gives 0 on that axis.
        val panelPx = Size(basePx.width * scale, basePx.height * scale)
        // Largest top-left position that keeps the whole panel inside the area.
        val limits by rememberUpdatedState(
            Offset(
                (area.width - panelPx.width).coerceAtLeast(0f),
                (area.height - panelPx.height).coerceAtLeast(0f),
            ),
        )
        val snap = with(density) { PreviewSnapDistance.toPx() }
        // The position on screen; follows the stored target.
        val shown = remember(id) { mutableStateOf(state.target) }
        var grabbed by remember { mutableStateOf(false) }
        // Enlarges the panel by 4% while a drag holds it, unless reduced motion is on.
        val lift = Motion.animateFloatAsState(
            if (grabbed && !Motion.reduced) 1.04f else 1f,
            spring(),
            "PreviewLift",
        )
        // Every new target is clamped against the current limits. While grabbed, `shown` jumps so
        // the panel tracks the pointer; otherwise it animates from where it is, e.g. after the
        // release snap.
        LaunchedEffect(id) {
            snapshotFlow { state.target }.collect { target ->
                val to = Offset(target.x.coerceIn(0f, limits.x), target.y.coerceIn(0f, limits.y))
                if (grabbed) {
                    shown.value = to
                } else {
                    animate(Offset.VectorConverter, shown.value, to) { value, _ -> shown.value = value }
                }
            }
        }

        // Where the tab sits while it rides on top of the panel.
        fun attachedTab(): Offset = Offset(
            shown.value.x.coerceIn(0f, (area.width - tabPx.width).coerceAtLeast(0f)),
            shown.value.y.coerceIn(0f, limits.y) + (panelPx.height + hiddenGap) * collapse.value,
        )

        // The attached spot, kept inside the area and away from its right edge.
        fun restingTab(): Offset {
            // Y is capped at the area height so a folded tab stays on screen, and x is pulled in
            // by `margin` from the right edge.
            val attached = attachedTab()
            return Offset(
                attached.x.coerceIn(0f, (area.width - tabPx.width - margin).coerceAtLeast(0f)),
                attached.y.coerceAtMost(area.height),
            )
        }

        // True when the resting spot had to move away from the attached one. With area width 800,
        // tab 80 and margin 12, x is capped at 708, so a panel at x = 720 detaches its tab. Reads
        // `shown` and `collapse`, so it updates as they change.
        val detached by remember(area, panelPx, tabPx, margin, shown) {
            derivedStateOf { (restingTab() - attachedTab()).getDistance() > 0.5f }
        }

        val gripColor = theme.textColorSecondary
        val glass = LocalTheme.current.isPolyGlass
        val popupShape = theme.popupShape
        // An attached tab is merged into the outline with its width; a detached one passes null,
        // leaving only the popup shape.
        val panelShape = remember(popupShape, detached, tabPx, density) {
            PanelWithTabShape(theme.popupShape, if (detached) null else tabPx.width, tabPx.height, tabRadius)
        }
        // One-slot holder for the panel content's coordinates, so the drag handler can ignore
        // input once that node is detached.
        val panel = remember { arrayOfNulls<LayoutCoordinates>(1) }

        // Moves the panel by dragging this element, snapping to the area's edges on release.
        fun Modifier.dragsPanel(at: Array<LayoutCoordinates?>): Modifier = pointerInput(at) {
            detectDragGestures(
                onDragStart = { grabbed = true },
                onDragEnd = {
                    grabbed = false
                    val target = state.target
                    state.target = Offset(
                        when {
                            // With snap 16 and limits.x 500, a release at x = 10 snaps to 0 and
                            // one at 490 snaps to 500; the same rule runs for y below.
                            target.x < snap -> 0f
                            limits.x - target.x < snap -> limits.x
                            else -> target.x
                        },
                        when {
                            target.y < snap -> 0f
                            limits.y - target.y < snap -> limits.y
                            else -> target.y
                        },
                    )
                },
                onDragCancel = { grabbed = false },
            ) { change, amount ->
                if (at[0]?.isAttached != true) return@detectDragGestures
                // Consumed so the same movement is not also handled by other pointer handlers.
                change.consume()
                state.target = Offset(
                    (state.target.x + amount.x).coerceIn(0f, limits.x),
                    (state.target.y + amount.y).coerceIn(0f, limits.y),
                )
            }
        }

        // Resizes the panel from one corner, keeping the opposite corner in place.
        fun Modifier.resizesPanel(right: Boolean, bottom: Boolean, at: Array<LayoutCoordinates?>): Modifier =
            pointerInput(right, bottom, shown) {
                // On release the scale snaps to the nearer end when the width gap is under `snap`,
                // e.g. base width 300, end 1.5, scale 1.46: 300 × 0.04 = 12 < 16, so it becomes
                // 1.5.
                detectDragGestures(
                    onDragEnd = {
                        if (basePx.width * (scaleRange.endInclusive - state.scale) < snap) {
                            state.scale = scaleRange.endInclusive
                        } else if (basePx.width * (state.scale - scaleRange.start) < snap) {
                            state.scale = scaleRange.start
                        }
                    },
                ) { change, amount ->
                    if (at[0]?.isAttached != true) return@detectDragGestures
                    change.consume()
                    // Averages the relative width and height change, flipping signs for left and
                    // top handles so dragging outward grows. Bottom-right dragged by (30, 20) on a
                    // 300×200 base gives (0.1 + 0.1) / 2 = 0.1.
                    val growth = ((if (right) amount.x else -amount.x) / basePx.width +
                        (if (bottom) amount.y else -amount.y) / basePx.height) / 2f
                    val old = state.scale
                    val next = (old + growth).coerceIn(scaleRange.start, scaleRange.endInclusive)
                    state.scale = next
                    // Uses the clamped `next`, so nothing shifts once the scale stops at a range
                    // end.
                    val dw = basePx.width * (next - old)
                    val dh = basePx.height * (next - old)
                    // Left and top handles move the target up or left by the growth, keeping the
                    // opposite corner fixed; right and bottom ones leave it alone.
                    state.target = Offset(
                        (state.target.x - if (right) 0f else dw).coerceIn(0f, limits.x),
                        (state.target.y - if (bottom) 0f else dh).coerceIn(0f, limits.y),
                    )
                    // Written directly because `grabbed` stays false during resizes, and the
                    // collector would otherwise animate behind the pointer.
                    shown.value = state.target
                }
            }

        Box(
            modifier = Modifier.align(Alignment.BottomEnd)
                .zIndex(1f)
                .offset {
                    val at = shown.value
                    // From the bottom-end corner this puts the box's top-left at `shown` when
                    // limits are positive: top = maxHeight − (panel + tab) + shown.y − (maxHeight
                    // − tab − panel) = shown.y.
                    IntOffset(
                        (at.x - limits.x).roundToInt(),
                        (at.y - limits.y + (panelPx.height + hiddenGap) * collapse.value +
                            (panelPx.height + tabPx.height + hiddenGap) * (1f - reveal.value)).roundToInt(),
                    )
                }
                .graphicsLayer {
                    // Lift scales the whole box around its centre, the default origin.
                    scaleX = lift.value
                    scaleY = lift.value
                }
                .size(
                    with(density) { panelPx.width.toDp() },
                    with(density) { (panelPx.height + tabPx.height).toDp() },
                ),
        ) {
            // Padded under the tab strip so the shadow follows only the panel's own shape.
            if (theme.shadowEnabled) {
                Box(
                    Modifier
                        .padding(top = PreviewTabHeight)
                        .fillMaxSize()
                        .shadow(
                            elevation = PreviewElevation,
                            shape = theme.popupShape,
                            ambientColor = theme.shadowColor,
                            spotColor = theme.shadowColor,
                        ),
                )
            }
            if (glass) {
                Box(
                    Modifier
                        .padding(top = PreviewTabHeight)
                        .fillMaxSize()
                        .polyGlassSurface(theme.popupShape),
                )
                // Only an attached tab shares the glass surface, so the tint is skipped once it
                // detaches.
                if (!detached) {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .drawBehind {
                                // Tints the strip the attached tab takes above the panel.
                                clipRect(bottom = tabPx.height) {
                                    drawOutline(
                                        panelShape.createOutline(size, layoutDirection, this),
                                        Color.White.copy(alpha = 0.06f),
                                    )
                                }
                            },
                    )
                }
            }
            Box(
                Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        drawContent()
                        // Drawn after the content so the border around panel and tab sits on top.
                        drawOutline(
                            panelShape.createOutline(size, layoutDirection, this),
                            theme.textColorSecondary.copy(alpha = 0.2f),
                            style = Stroke(1.dp.toPx()),
                        )
                    },
            ) {
                // Clipped to the popup shape and recording its coordinates for the drag guard;
                // dragging anywhere here moves the panel.
                Box(
                    Modifier
                        .padding(top = PreviewTabHeight)
                        .fillMaxSize()
                        .clip(theme.popupShape)
                        .onPlaced { panel[0] = it }
                        .dragsPanel(panel),
                ) {
                    // Nothing to render once the panel is fully folded away.
                    if (collapse.value < 1f) {
                        // `glow` is passed through unchanged to the registered host; nothing is
                        // drawn when none is registered.
                        ConfigPreviewHost.content?.invoke(callback, glow, theme.popupShape, Modifier.fillMaxSize())
                    }
                    // Builds four corner handles, one for each right and bottom combination, each
                    // resizing from its own corner.
                    listOf(false, true).forEach { right ->
                        listOf(false, true).forEach { bottom ->
                            val anchor = if (bottom) {
                                if (right) Alignment.BottomEnd else Alignment.BottomStart
                            } else {
                                if (right) Alignment.TopEnd else Alignment.TopStart
                            }
                            // Remembered inside fixed-length loops, so call order, and with it
                            // each handle's state, stays stable between compositions.
                            val hover = remember { MutableInteractionSource() }
                            val cornerAt = remember { arrayOfNulls<LayoutCoordinates>(1) }
                            val hovered by hover.collectIsHoveredAsState()
                            val grip by Motion.animateFloatAsState(
                                if (hovered) 1f else 0f,
                                tween(Motion.standard),
                                "PreviewGrip",
                            )
                            Box(
                                Modifier
                                    .align(anchor)
                                    .size(PreviewCorner)
                                    .hoverable(hover)
                                    .drawBehind {
                                        // A dot in the corner, fading in while hovered.
                                        val inset = cornerRadius / 2f
                                        drawCircle(
                                            gripColor.copy(alpha = gripColor.alpha * grip),
                                            radius = 1.5.dp.toPx(),
                                            center = Offset(
                                                if (right) size.width - inset else inset,
                                                if (bottom) size.height - inset else inset,
                                            ),
                                        )
                                    }
                                    .onPlaced { cornerAt[0] = it }
                                    .resizesPanel(right, bottom, cornerAt),
                            )
                        }
                    }
                }
            }
        }

        // Coordinates of the tab's grip, used by its own drag guard.
        val tab = remember { arrayOfNulls<LayoutCoordinates>(1) }
        val togglePreview = if (state.hidden)
            translated("oneconfig.preview.show", "Show preview")
        else
            translated("oneconfig.preview.hide", "Hide preview")
        // With range 0.5..1.5 the midpoint is 1.0, so scale 1.2 counts as large and the button
        // offers to shrink.
        val midRange = (scaleRange.start + scaleRange.endInclusive) / 2f
        val large = state.scale > midRange
        val sizeLabel = if (large)
            translated("oneconfig.preview.smaller", "Shrink preview")
        else
            translated("oneconfig.preview.larger", "Enlarge preview")
        val scope = rememberCoroutineScope()
        // The running size animation, cancelled whenever a new one starts.
        val sizeJob = remember { arrayOfNulls<Job>(1) }

        // Animates between the smallest and largest size, keeping the bottom-right corner in place.
        fun toggleSize() {
            // Cancelling first stops two animations from writing scale and target at once.
            sizeJob[0]?.cancel()
            val to = if (large) scaleRange.start else scaleRange.endInclusive
            sizeJob[0] = scope.launch {
                // Each frame shifts the target by the change since the previous frame. Going from
                // 1 to 1.5 on a 300px-wide base moves it 150px left in total, which keeps the
                // bottom-right corner fixed unless a clamp stops it.
                animate(state.scale, to) { value, _ ->
                    val dw = basePx.width * (value - state.scale)
                    val dh = basePx.height * (value - state.scale)
                    state.scale = value
                    state.target = Offset(
                        (state.target.x - dw).coerceIn(0f, limits.x),
                        (state.target.y - dh).coerceIn(0f, limits.y),
                    )
                    // Set directly so the panel follows each frame without the collector starting
                    // its own animation.
                    shown.value = state.target
                }
            }
        }

        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .zIndex(2f)
                .offset {
                    // Uses the same `shown`-derived spot as the panel, plus the same reveal slide
                    // distance, so both rise together.
                    val at = restingTab()
                    IntOffset(
                        at.x.roundToInt(),
                        (at.y + (panelPx.height + tabPx.height + hiddenGap) * (1f - reveal.value)).roundToInt(),
                    )
                }
                .graphicsLayer {
                    // While attached, the tab lifts with the panel around the panel's centre.
                    if (!detached) {
                        scaleX = lift.value
                        scaleY = lift.value
                        // Pivot given as fractions of the tab's size, measured from its top-left;
                        // with tab 80×34 and panel 300×200 it is (150 / 80, (34 + 100) / 34) ≈
                        // (1.875, 3.94).
                        transformOrigin = TransformOrigin(
                            panelPx.width / 2f / tabPx.width,
                            (tabPx.height + panelPx.height / 2f) / tabPx.height,
                        )
                    }
                }
                .size(with(density) { tabPx.width.toDp() }, PreviewTabHeight)
                .then(
                    if (!detached) {
                        // Attached: only the top corners are rounded, so the bottom edge joins the
                        // panel below.
                        Modifier.clip(RoundedCornerShape(topStart = tabRadiusDp, topEnd = tabRadiusDp))
                    } else {
                        // Detached: a fully rounded pill with its own surface and, when shadows
                        // are on, its own shadow.
                        Modifier.then(
                            if (theme.shadowEnabled) {
                                Modifier.shadow(
                                    elevation = PreviewElevation,
                                    shape = RoundedCornerShape(tabRadiusDp),
                                    ambientColor = theme.shadowColor,
                                    spotColor = theme.shadowColor,
                                )
                            } else {
                                Modifier
                            },
                        ).popupSurface(RoundedCornerShape(tabRadiusDp))
                    },
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // E.g. 17dp − 6dp = 11dp corner radius for the buttons.
            val iconShape = RoundedCornerShape(
                (tabRadiusDp - PreviewTabButtonInset).coerceAtLeast(0.dp),
            )
            TabButton(
                icon = if (state.hidden) "eye" else "eye-off",
                label = togglePreview,
                tint = gripColor,
                shape = iconShape,
                modifier = Modifier.size(PreviewTabButton),
                onClick = { state.hidden = !state.hidden },
            )
            // Second drag handle on the tab; the hand cursor is shown only while the panel is
            // open.
            Box(
                Modifier
                    .size(gripWidth, PreviewTabHeight)
                    .onPlaced { tab[0] = it }
                    .dragsPanel(tab)
                    .then(if (state.hidden) Modifier else Modifier.pointerHoverIcon(PointerIcon.Hand))
                    .drawBehind {
                        // Grip dots, fading out as the panel folds away.
                        val color = gripColor.copy(alpha = gripColor.alpha * (1f - collapse.value))
                        // Three dots at the quarter points, e.g. 6, 12 and 18dp across the 24dp
                        // grip.
                        val step = size.width / 4f
                        for (i in 1..3) {
                            drawCircle(color, radius = 1.5.dp.toPx(), center = Offset(step * i, size.height / 2f))
                        }
                    },
            )
            // Fades with the collapse and stops taking clicks while hidden, so the size cannot
            // change while folded.
            TabButton(
                icon = "arrows-diagonal",
                label = sizeLabel,
                tint = gripColor.copy(alpha = gripColor.alpha * (1f - collapse.value)),
                shape = iconShape,
                modifier = Modifier.size(sizeButtonWidth, PreviewTabButton),
                // Inert while hidden.
                enabled = !state.hidden,
                onClick = { toggleSize() },
            )
        }
    }
}

@Composable
private fun TabButton(
    icon: String,
    label: String,
    tint: Color,
    shape: Shape,
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Clicks use this separate source with indication set to null, so pressing shows no ripple and
    // never affects the hover flag.
    val pressInteractionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()

    Box(
        modifier = modifier
            .hoverable(interactionSource = interactionSource)
            .clickable(
                interactionSource = pressInteractionSource,
                indication = null,
                enabled = enabled,
                onClickLabel = label,
                role = Role.Button,
                onClick = onClick,
            )
            .then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The highlight is skipped when disabled and uses a fifth of the tint's own alpha, so a
        // tint at alpha 1.0 gives 0.2.
        if (hovered && enabled) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .padding(PreviewTabButtonInset)
                    .background(tint.copy(alpha = tint.alpha * 0.2f), shape),
            )
        }
        Icon(icon, label, Modifier.size(14.dp), tint)
    }
}
