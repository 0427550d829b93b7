/*
 * Hosts ConfigPreview widgets in Compose by pairing each widget with a PreviewSurface that records
 * where the widget sits and how large it is. A frame hook, installed while any surface is alive,
 * ticks every surface before the frame is extracted. A tick renders the preview through the
 * vanilla GUI renderer into an offscreen target, which the widget's draw then blits. Draw and tick
 * talk only through shared timestamps and the rendered counter: recent draws keep ticks rendering,
 * and ticks bump the counter to request a repaint. Rendering swaps global GUI state temporarily
 * and restores it in finally blocks.
 */
package org.melmevik.oneconfig.internal.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import com.mojang.blaze3d.pipeline.RenderTarget

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.fog.FogRenderer
import net.minecraft.client.renderer.state.gui.GuiRenderState

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.minecraft.canvas.PolyOffscreen
import org.melmevik.compose.minecraft.mixin.render.GameRendererAccessor
import org.melmevik.compose.minecraft.mixin.render.GuiRendererAccessor
import org.melmevik.compose.minecraft.platform.McWindow
import org.melmevik.compose.minecraft.preview.McFrameHooks
import org.melmevik.compose.minecraft.render.GuiTargetRedirect
import org.melmevik.oneconfig.api.ui.v1.platform.ConfigPreview
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Renders [ConfigPreview] widgets inside a config page.
 *
 * A preview draws through the regular 2D GUI pipeline into its own offscreen target, and the target
 * is only re-rendered while the widget is being drawn on screen.
 *
 * [modifier] is applied to the box that hosts the preview, so the caller chooses its size and
 * placement as for any other content.
 */
object ConfigPreviewContent {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/UI")

    /**
     * The cursor position in GUI coordinates. [render] offsets it by each widget's origin before
     * handing it to the preview.
     */
    @JvmField
    var mouseX = 0

    /**
     * @see mouseX
     */
    @JvmField
    var mouseY = 0

    /** Lazily allocated and shared by every preview render. */
    private var state: GuiRenderState? = null

    /**
     * The callback arrives untyped and is checked during composition, so any value can be passed
     * without failing at the call site.
     */
    val content: @Composable (Any?, Float, Shape, Modifier) -> Unit =
        { callback, glow, shape, modifier -> Content(callback, glow, shape, modifier) }

    /** Every widget currently alive: ticked by [hook] before each frame is extracted. */
    private val surfaces = ArrayList<PreviewSurface>()

    /** Registered while any widget is alive. */
    private var hook: AutoCloseable? = null

    /** No draw for this long stops the re-render, see [PreviewSurface.tick]. */
    private const val IDLE_NANOS = 250_000_000L

    /** Interval at which an idle surface still bumps its state, so a draw can wake it up again. */
    private const val HEARTBEAT_NANOS = 100_000_000L

    /** No draw for this long releases the target. */
    private const val RELEASE_NANOS = 1_000_000_000L

    @Composable
    private fun Content(callback: Any?, glow: Float, shape: Shape, modifier: Modifier) {
        // A safe cast: anything that does not implement ConfigPreview becomes null instead of
        // throwing.
        val preview = callback as? ConfigPreview

        if (preview == null) {
            // Not a preview: report it once per callback and draw nothing.
            LaunchedEffect(callback) {
                LOGGER.error("ConfigPreviewContent: Callback {} does not implement ConfigPreview", callback)
            }
            return
        }

        // Keyed on the preview instance: a different preview creates a new surface, and the
        // DisposableEffect keyed on it then disposes the old surface and closes its target.
        val surface = remember(preview) { PreviewSurface(preview) }

        // Every registered surface is unregistered on disposal, which is what lets the frame hook
        // be removed once the last widget leaves.
        DisposableEffect(surface) {
            register(surface)
            onDispose { unregister(surface) }
        }

        // The box reports its position and size so the surface can place and size its target.
        Box(modifier.onGloballyPositioned(surface::measure)) {
            // The glow is a blurred copy of the preview, drawn behind it.
            if (glow > 0f) {
                // Draws the same target a second time, blurred by glow dp, with the blur edges
                // bounded by shape.
                Box(
                    Modifier
                        .matchParentSize()
                        .blur(glow.dp, BlurredEdgeTreatment(shape))
                        .drawBehind { surface.draw(this) },
                )
            }
            // Composed after the glow box so the sharp picture sits on top of the blurred one.
            Box(Modifier.matchParentSize().drawBehind { surface.draw(this) })
        }
    }

    private fun register(surface: PreviewSurface) {
        surfaces.add(surface)
        // Only the first registration installs the hook; later widgets reuse it.
        if (hook == null) {
            hook = McFrameHooks.beforeExtract {
                // Iterates over a copy, so the surface list can change while the hook is running.
                for (next in surfaces.toTypedArray()) next.tick()
            }
        }
    }

    private fun unregister(surface: PreviewSurface) {
        surfaces.remove(surface)
        // Frees the surface's target at once, rather than waiting for the release timeout.
        surface.close()
        // When the last widget goes, the hook is closed and cleared, so the next registration
        // installs a fresh one.
        if (surfaces.isEmpty()) {
            hook?.close()
            hook = null
        }
    }

    /** Owns one widget's render target and the schedule it keeps. */
    private class PreviewSurface(private val preview: ConfigPreview) {
        /**
         * Bumped by every completed render and read by [draw], so a finished picture repaints
         * without anything else going through composition.
         */
        private val rendered = mutableLongStateOf(0L)

        /** When [draw] last asked for this picture: the target lives only while that stays recent. */
        private var lastDrawNanos = 0L

        /** When [rendered] was last bumped while idle. */
        private var bumpedAt = 0L

        // The widget's size as a fraction of the root layout's size.
        private var fractionW = 0f
        private var fractionH = 0f

        /** The widget's top-left corner within the root layout, as fractions of its size. */
        val origin = FloatArray(2)

        /** Allocated on the first tick that has a real size, and resized from then on. */
        private var offscreen: PolyOffscreen? = null

        /** Set once rendering throws: the preview is hidden from then on. */
        private var failed = false

        /**
         * Example: a widget at (200, 100) sized 400x300 in a 1600x900 root gives an origin of
         * 0.125, 0.111 and fractions of 0.25, 0.333. A root with zero size keeps the previous
         * values.
         */
        fun measure(coordinates: LayoutCoordinates) {
            val root = coordinates.findRootCoordinates().size
            if (root.width <= 0 || root.height <= 0) return
            val at = coordinates.localToRoot(Offset.Zero)
            origin[0] = at.x / root.width
            origin[1] = at.y / root.height
            fractionW = coordinates.size.width.toFloat() / root.width
            fractionH = coordinates.size.height.toFloat() / root.height
        }

        fun draw(scope: DrawScope) {
            // Reading the state inside drawBehind subscribes this draw, so a bump re-runs only the
            // draw phase.
            rendered.longValue // repaint when bumped
            // Recorded even while no target exists, so the next tick sees a recent draw and
            // allocates one.
            lastDrawNanos = System.nanoTime()
            val target = offscreen ?: return
            val w = scope.size.width
            val h = scope.size.height
            // The target is stretched to the draw area whatever its pixel size.
            with(scope) { drawPoly { target.blit(it, 0.0f, 0.0f, w, h) } }
        }

        /**
         * Re-renders, but only if the last picture was drawn within [IDLE_NANOS]. After
         * [RELEASE_NANOS] without a draw the target is released. A finished frame repaints on its
         * own, see [draw].
         */
        fun tick() {
            if (failed) return
            val now = System.nanoTime()
            // Example: with a last draw 300 ms ago the surface skips rendering; at 1.2 s it also
            // releases the target. Each heartbeat bump invalidates the draw, and if the widget is
            // still on screen that draw refreshes lastDrawNanos, so rendering resumes on the next
            // tick.
            if (now - lastDrawNanos > IDLE_NANOS) {
                // Closing repeatedly does nothing further once the target is null.
                if (now - lastDrawNanos > RELEASE_NANOS) close()
                // Keep bumping now and then, so the widget gets drawn again once it is visible.
                if (now - bumpedAt > HEARTBEAT_NANOS) {
                    bumpedAt = now
                    rendered.longValue = rendered.longValue + 1
                }
                return
            }

            // Example: a fraction of 0.25 of a 1920-pixel viewport gives 480. ceil rounds partial
            // pixels up so the target covers the widget.
            val width = ceil(fractionW * McWindow.viewportWidth()).toInt()
            val height = ceil(fractionH * McWindow.viewportHeight()).toInt()
            // Both fractions stay zero until measure has run, so nothing is allocated before
            // layout.
            if (width <= 0 || height <= 0) return
            val target = offscreen ?: PolyOffscreen(width, height).also { offscreen = it }
            // Resizing every tick keeps the target in step with viewport changes.
            target.resize(width, height)

            try {
                var drawn = false
                // With no underlying render target, drawn stays false and no repaint is requested.
                target.render {
                    target.renderTarget?.let { drawn = render(preview, it, width, height, origin) }
                }
                // Bumps only for a frame that actually produced content, so draw never repaints
                // with an empty result.
                if (drawn && target.hasContent) {
                    rendered.longValue = rendered.longValue + 1
                }
            } catch (throwable: Throwable) {
                // From here on tick returns immediately, so a throwing preview is never rendered
                // again.
                failed = true
                close()
                LOGGER.error("Config preview failed; hiding it", throwable)
            }
        }

        /**
         * Releasing is not final: the next tick that follows a recent draw allocates a new target.
         */
        fun close() {
            offscreen?.close()
            offscreen = null
        }
    }

    /**
     * Points vanilla GUI rendering at [target] and lets [preview] render into it.
     *
     * Returns false if nothing was rendered because the scaled size is empty.
     */
    private fun render(preview: ConfigPreview, target: RenderTarget, width: Int, height: Int, origin: FloatArray): Boolean {
        // Clamped so the divisions below never divide by zero.
        val scale = McWindow.guiScale().coerceAtLeast(1)

        // Example: 480x270 pixels at scale 3 gives 160x90 GUI units, with integer division
        // dropping any remainder.
        val guiWidth = width / scale
        val guiHeight = height / scale
        if (guiWidth <= 0 || guiHeight <= 0) return false

        // The cursor, translated into this widget's own GUI coordinates: see [origin].
        val mx = mouseX - (origin[0] * McWindow.guiWidth()).roundToInt()
        val my = mouseY - (origin[1] * McWindow.guiHeight()).roundToInt()

        // Read once, so the preview and the deferred elements see the same value.
        val tickDelta = partialTick()
        // The redirect is global: restore whatever was set before once this preview is done.
        val previousTarget = GuiTargetRedirect.target
        val previousScissor = GuiTargetRedirect.scissorTransform
        try {
            val minecraft = Minecraft.getInstance()
            val gameRenderer = minecraft.gameRenderer as GameRendererAccessor
            val renderer = gameRenderer.`polycompose$getGuiRenderer`()

            // One state object is shared by all previews and is reset after each render, so every
            // preview starts empty.
            val renderState = state ?: GuiRenderState().also { state = it }
            val graphics = GuiGraphicsExtractor(minecraft, renderState, mx, my)

            // Set only after the previous values are saved, so the outer finally always has
            // something correct to restore.
            GuiTargetRedirect.target = target

            // Scissors arrive in scaled GUI coordinates: convert them to this target's pixels.
            GuiTargetRedirect.scissorTransform = GuiTargetRedirect.ScissorTransform { x, y, right, bottom ->
                intArrayOf(x * scale, target.height - bottom * scale, (right - x) * scale, (bottom - y) * scale)
            }

            val rendererAccess = renderer as GuiRendererAccessor
            // The renderer's own state is swapped out and restored afterwards, so the main GUI
            // frame's state is left untouched.
            val previous = rendererAccess.`polycompose$getRenderState`()
            rendererAccess.`polycompose$setRenderState`(renderState)
            try {
                // The order matters: the preview fills the state, deferred elements are extracted
                // next, and only then does the renderer draw everything into the redirected target
                // without fog.
                preview.render(graphics, guiWidth, guiHeight, mx, my, tickDelta)
                graphics.extractDeferredElements(mx, my, tickDelta)
                renderer.render(gameRenderer.`polycompose$getFogRenderer`().getBuffer(FogRenderer.FogMode.NONE))
            } finally {
                rendererAccess.`polycompose$setRenderState`(previous)
                renderState.reset()
            }
        } finally {
            GuiTargetRedirect.scissorTransform = previousScissor
            GuiTargetRedirect.target = previousTarget
        }
        // Returns true whenever the scaled size is non-empty, even if the preview itself drew
        // nothing.
        return true
    }

    /**
     * The fraction of the current game tick that has elapsed, taken from Minecraft's delta
     * tracker.
     */
    private fun partialTick(): Float =
        Minecraft.getInstance().deltaTracker.getGameTimeDeltaPartialTick(false)
}
