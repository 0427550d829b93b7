/*
 * Shows a preview panel whose state is kept per id, sized and tinted from the tree's metadata. It
 * looks up or creates a `PreviewPanelState` in a file-wide map, then reads width, height and glow.
 * Two animations run: reveal progress follows the lifecycle, and collapse progress follows the
 * panel's `hidden` flag. Sizes are turned into pixels, and the tab's geometry and corner radius
 * come from the collapse value and the theme. Everything is then passed to `previewPanelContent`
 * inside a padded full-size box.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.internal.ui.components.ContentSlide
import kotlin.math.min

/** Inset of the panel area from the screen edges. */
private val PreviewMargin = 16.dp

/** Snap distance for the dragged panel. */
private val PreviewSnapDistance = 48.dp

/** Scale applied while the panel is lifted. */
private const val PREVIEW_LIFT_SCALE = 1.04f

/** Extra distance beyond [PreviewMargin] that a hidden panel moves off-screen. */
private val PreviewHiddenGap = 24.dp

/** Duration of the reveal and collapse animations. */
private const val PREVIEW_REVEAL_MILLIS = 350

/** Follow speeds for the panel while grabbed and while settling. */
private const val PREVIEW_FOLLOW_GRABBED = 35f
private const val PREVIEW_FOLLOW_SETTLE = 14f

/** Smallest width or height of the panel. */
private const val PREVIEW_MIN_SIDE = 64f

/** Bounds of the panel's scale. */
private const val PREVIEW_MIN_SCALE = 0.75f
private const val PREVIEW_MAX_SCALE = 1.5f

/** Corner radius of the panel. */
private val PreviewCorner = 18.dp

/** Height of the tab attached to the panel. */
private val PreviewTabHeight = 22.dp

/** Size of a button on the tab. */
private val PreviewTabButton = 22.dp

/** Width of the tab's grip. */
private val PreviewTabGripWidth = 26.dp

/** Inset of the tab's buttons. */
private val PreviewTabButtonInset = 3.dp

/** Elevation of the panel. */
private val PreviewElevation = 16.dp

/** Panel states by id, kept across compositions. */
private val previewPanels = HashMap<String, PreviewPanelState>()

@Composable
fun PreviewPanel(callback: Any, tree: Tree, id: String) {
    val density = LocalDensity.current
    // Keyed on `id`, so a new id looks up its own state. `getOrPut` makes every call with the same
    // id share one `PreviewPanelState`, even across compositions.
    val panel = remember(id) {
        previewPanels.getOrPut(id) {
            PreviewPanelState()
        }
    }

    // Metadata sizes are clamped to the minimum side.
    val size = ((tree.getMetadata("previewWidth") as Number?)?.toFloat() ?: 160f).coerceAtLeast(PREVIEW_MIN_SIDE).dp

    // A missing value gives 160dp, and a smaller value is raised to 64dp (40 becomes 64dp). The
    // `as Number?` cast throws if the metadata holds a non-numeric value.
    val height = ((tree.getMetadata("previewHeight") as Number?)?.toFloat() ?: 160f).coerceAtLeast(PREVIEW_MIN_SIDE).dp

    // Glow defaults to 0 and is not clamped.
    val glow = (tree.getMetadata("previewGlow") as Number?)?.toFloat() ?: 0f

    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // True only at RESUMED. STARTED or lower counts as inactive and plays the hide animation.
    val isActive = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)

    // Reveal progress: 0 while hidden, 1 once fully shown.
    val savedHidden = remember { Animatable(0f) }

    // Each change of `isActive` restarts this effect. This cancels any running `animateTo`, and
    // the new animation continues from the current value.
    LaunchedEffect(isActive) {
        val curve = if (isActive) {
            tween<Float>(PREVIEW_REVEAL_MILLIS, easing = FastOutSlowInEasing)
        } else {
            // Hiding takes the duration `ContentSlide.millis()` returns with accelerating easing.
            // Showing uses a fixed 350 ms with decelerating easing.
            tween<Float>(ContentSlide.millis(), easing = FastOutLinearInEasing)
        }

        savedHidden.animateTo(if (isActive) 1f else 0f, Motion.spec(curve))
    }

    val hidden = panel.hidden
    // Goes toward 1 while the panel is hidden and back to 0 when shown.
    val collapse = Motion.animateFloatAsState(
        if (hidden) 1f else 0f,
        tween(PREVIEW_REVEAL_MILLIS, easing = FastOutSlowInEasing),
        "PreviewCollapse",
    )

    val margin = with(density) { PreviewMargin.toPx() }
    // 16dp + 24dp = 40dp, in pixels.
    val hiddenMargin = with(density) { (PreviewMargin + PreviewHiddenGap).toPx() }

    val box = with(density) { Size(size.toPx(), height.toPx()) }

    // The tab's grip and size button shrink away as the panel collapses.
    val gripWidth = PreviewTabGripWidth * (1f - collapse.value)
    // At collapse 0.5 the grip is 13dp and the size button 11dp, so the tab is 13 + 22 + 11 = 46dp
    // wide. It spans 70dp when open and 22dp when collapsed.
    val sizeButtonWidth = PreviewTabButton * (1f - collapse.value)
    val tab = with(density) {
        Size((gripWidth + PreviewTabButton + sizeButtonWidth).toPx(), PreviewTabHeight.toPx())
    }
    val theme = PolyTheme.current
    // The radius is read by outlining the theme's popup shape at a 100×100 px sample. Only a
    // rounded outline gives a value; any other outline gives 0.
    val cornerRadius = with(density) {
        theme.popupShape.createOutline(Size(100f, 100f), LocalLayoutDirection.current, this)
    }.let { (it as? Outline.Rounded)?.roundRect?.topLeftCornerRadius?.x ?: 0f }
    // The cap is half the tab height, so the tab's ends are at most semicircles. For example, a
    // 44px tab allows at most 22px.
    val tabRadius = min(cornerRadius, tab.height / 2f)
    val radius = with(density) { tabRadius.toDp() }

    // Padding insets the content by `PreviewMargin`, so the constraints describe the inner area.
    BoxWithConstraints(Modifier.fillMaxSize().padding(PreviewMargin)) {
        // `radius` is the dp form of `tabRadius`, which is in pixels. `cornerRadius` stays the
        // uncapped theme radius in pixels.
        previewPanelContent(density, box, panel, id, tab, margin, theme, hiddenMargin, collapse, savedHidden, radius, tabRadius, callback, glow, cornerRadius, gripWidth, sizeButtonWidth)
    }
}
