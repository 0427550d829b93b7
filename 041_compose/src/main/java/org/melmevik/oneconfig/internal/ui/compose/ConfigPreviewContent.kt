/*
 * Shows config preview providers inside Compose UI by rendering each one into its own offscreen
 * and blitting that offscreen while Compose draws. Content wraps a provider in a PreviewSurface,
 * registers it while it is in composition, and records its layout as fractions of the root. One
 * shared before-UI frame hook ticks every registered surface. Each tick sizes the offscreen from
 * the viewport, runs the provider through render with a redirected target, projection and scissor,
 * then bumps a state counter so the Compose draw runs again.
 */
package org.melmevik.oneconfig.internal.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import com.mojang.blaze3d.systems.RenderSystem

import kotlin.math.ceil
import kotlin.math.roundToInt

import net.minecraft.class_276
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_8251

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.joml.Matrix4f
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.minecraft.canvas.PolyOffscreen
import org.melmevik.compose.minecraft.platform.McWindow
import org.melmevik.compose.minecraft.preview.McFrameHooks
import org.melmevik.compose.minecraft.render.GuiTargetRedirect
import org.melmevik.oneconfig.api.ui.v1.platform.ConfigPreview

/**
 * Draws a [ConfigPreview] provider inside a composition. The provider's `render()` is rolled into
 * a persistent [PolyOffscreen] once per frame (from a [McFrameHooks.beforeUi] hook) and that
 * texture is drawn as an ordinary poly-compose surface. After ~250 ms without being drawn a
 * preview drops to a 10 Hz heartbeat, and releases the texture entirely after a second.
 */
internal object ConfigPreviewContent {
    val LOGGER: Logger = LogManager.getLogger("OneConfig/UI")

    /** Mouse position in GUI coordinates. */
    @JvmField
    var mouseX = 0

    @JvmField
    var mouseY = 0

    /**
     * Lets callers pass Content around as a plain function value with an Any callback; it forwards
     * all four arguments unchanged.
     */
    val content: @Composable (Any, Float, Shape, Modifier) -> Unit = { callback, glow, shape, modifier ->
        Content(callback, glow, shape, modifier)
    }

    private val surfaces = ArrayList<PreviewSurface>()
    /**
     * Non-null exactly while surfaces is non-empty: register installs it for the first surface and
     * unregister closes it when the last surface leaves.
     */
    private var hook: AutoCloseable? = null

    private const val IDLE_NANOS = 250_000_000L

    private const val HEARTBEAT_NANOS = 100_000_000L

    private const val RELEASE_NANOS = 1_000_000_000L

    /**
     * Renders a [ConfigPreview] inside [modifier]'s bounds. Register lives in a [DisposableEffect]
     * so the per-frame [PreviewSurface.tick] hook starts on mount and is removed (plus the live
     * GPU resources closed) when the surface leaves composition.
     *
     * [glow] > 0 draws a blurred copy of the preview ([Modifier.blur] with a [BlurredEdgeTreatment]
     * shaping the blur to [shape]) behind the sharp preview.
     */
    @Composable
    fun Content(callback: Any, glow: Float, shape: Shape, modifier: Modifier) {
        // A failed cast yields null instead of throwing, so any other callback type takes the
        // early branch.
        val preview = callback as? ConfigPreview
        if (preview == null) {
            // Not a ConfigPreview: only a launched effect runs for it.
            LaunchedEffect(callback) { contentEffect(callback) }
            return
        }
        // Keyed on the provider so a swapped owner gets fresh resources.
        val surface = remember(preview) { PreviewSurface(preview) }
        // Keyed on the remembered surface, so the old surface is unregistered and closed by
        // onDispose before a new provider's surface registers.
        DisposableEffect(surface) {
            register(surface)
            onDispose { unregister(surface) }
        }
        // The surface is re-measured on every global layout change, so the next tick renders at
        // the new size.
        Box(modifier.onGloballyPositioned { surface.measure(it) }) {
            if (glow > 0f) {
                // Glow layer: a blurred sibling drawn underneath the preview.
                Box(
                    Modifier
                        .matchParentSize()
                        .blur(glow.dp, BlurredEdgeTreatment(shape))
                        .drawBehind { surface.draw(this) },
                )
            }
            Box(Modifier.matchParentSize().drawBehind { surface.draw(this) })
        }
    }

    private fun register(surface: PreviewSurface) {
        surfaces += surface
        // Ticks run over an array copy, so surfaces may change while the loop runs.
        if (hook == null) hook = McFrameHooks.beforeUi { for (s in surfaces.toTypedArray()) s.tick() }
    }

    /**
     * Removal also closes the surface's offscreen, even if the surface was not in the list.
     */
    fun unregister(surface: PreviewSurface) {
        surfaces -= surface
        surface.close()
        if (surfaces.isEmpty()) {
            hook?.close()
            hook = null
        }
    }

    /** One preview surface's GPU and layout state. */
    class PreviewSurface(private val preview: ConfigPreview) {
        /** Bumped after each fresh render and on idle heartbeats; reading it in [draw] invalidates the draw. */
        private val rendered = mutableLongStateOf(0L)

        /**
         * Stamped by draw and compared with the current time in tick to decide whether the preview
         * is idle.
         */
        private var lastDrawNanos = 0L
        private var bumpedAt = 0L

        /** View size as fractions of the root layout size. */
        private var fractionW = 0f
        private var fractionH = 0f

        /** Top-left as fractions of the root layout size. */
        val origin = FloatArray(2)

        /** Persistent offscreen for the cached path — allocated on first use, reused across frames. */
        private var offscreen: PolyOffscreen? = null

        /**
         * Once set, tick returns immediately from then on, so renders, heartbeats and idle
         * releases all stop; only close through unregister frees the offscreen.
         */
        private var failed = false

        fun measure(coordinates: LayoutCoordinates) {
            val root = coordinates.findRootCoordinates().size
            // A sizeless root would divide by zero, so the previous fractions are kept.
            if (root.width <= 0 || root.height <= 0) return
            val at = coordinates.localToRoot(Offset.Zero)
            // Example: a 1920x1080 root with this box at (480, 270), sized 960x540, gives origin
            // (0.25, 0.25) and fractions 0.5 by 0.5.
            origin[0] = at.x / root.width
            origin[1] = at.y / root.height
            fractionW = coordinates.size.width.toFloat() / root.width
            fractionH = coordinates.size.height.toFloat() / root.height
        }

        /** Blits the last rendered offscreen into [scope]'s bounds; nothing is drawn before the first render. */
        fun draw(scope: DrawScope) {
            // The value is read only to subscribe: each increment from tick re-runs this draw, and
            // that re-run refreshes lastDrawNanos, which is how a preview that is shown again
            // leaves the idle branch.
            rendered.longValue
            lastDrawNanos = System.nanoTime()
            // Before the first render, or after an idle release, there is no offscreen, so nothing
            // is blitted.
            val target = offscreen ?: return
            val w = scope.size.width
            val h = scope.size.height
            drawPoly(scope) { ctx ->
                target.blit(ctx, 0f, 0f, w, h)
            }
        }

        /** Per-frame maintenance: idle heartbeat, offscreen refresh, and idle release. */
        fun tick() {
            if (failed) return
            val now = System.nanoTime()
            if (now - lastDrawNanos > IDLE_NANOS) {
                // Off-screen preview: throttle to heartbeat rate, and stop holding GPU memory once
                // it's been away long enough.
                if (now - lastDrawNanos > RELEASE_NANOS) close()
                // The bump happens at most once per HEARTBEAT_NANOS, which caps idle
                // invalidations.
                if (now - bumpedAt > HEARTBEAT_NANOS) {
                    bumpedAt = now
                    rendered.longValue++
                }
                return
            }
            // Root-relative fractions are scaled by the viewport pixel size and rounded up; for
            // example, 0.5 of a 1920-pixel viewport gives 960.
            val width = ceil(fractionW * McWindow.viewportWidth()).toInt()
            val height = ceil(fractionH * McWindow.viewportHeight()).toInt()
            // Before the first measure the fractions are zero, so nothing is allocated.
            if (width <= 0 || height <= 0) return
            val target = offscreen ?: PolyOffscreen(width, height).also { offscreen = it }
            target.resize(width, height)
            try {
                var drawn = false
                target.render {
                    // Without an underlying target the block exits, drawn stays false and nothing
                    // is invalidated.
                    val targetTexture = target.renderTarget ?: return@render
                    drawn = render(preview, targetTexture, width, height, origin)
                }
                // Only invalidate once the offscreen actually holds rendered content.
                if (drawn && target.hasContent) rendered.longValue++
            } catch (t: Throwable) {
                // Any throwable, including one from the provider, disables this surface instead of
                // repeating the error every frame.
                failed = true
                LOGGER.error("Config preview failed; hiding it", t)
            }
        }

        fun close() {
            offscreen?.close()
            offscreen = null
        }
    }

    /** Runs the provider's `render()` into [target] at [width] x [height] pixels; false if the GUI-scaled size is empty. */
    private fun render(preview: ConfigPreview, target: class_276, width: Int, height: Int, origin: FloatArray): Boolean {
        // Clamped to at least 1 so the divisions never divide by zero; integer division drops
        // leftover pixels, so 961 pixels at scale 2 give 480 GUI units.
        val scale = McWindow.guiScale().coerceAtLeast(1)
        val guiWidth = width / scale
        val guiHeight = height / scale
        if (guiWidth <= 0 || guiHeight <= 0) return false

        // Mouse relative to the preview's top-left, in GUI coordinates.
        val mx = mouseX - (origin[0] * McWindow.guiWidth()).roundToInt()
        val my = mouseY - (origin[1] * McWindow.guiHeight()).roundToInt()
        val tickDelta = partialTick()

        // Both values are restored in the outer finally, so later GUI drawing, or drawing after a
        // provider throws, returns to the previous target and scissor.
        val previousTarget = GuiTargetRedirect.target
        val previousScissor = GuiTargetRedirect.scissorTransform
        try {
            // Scissor example at scale 2 with target.field_1481 at 540: the GUI box (10, 20)-(110,
            // 70) becomes x 20, y 540 - 140 = 400, size 200 by 100.
            GuiTargetRedirect.target = target
            // The provider's scissor uses GUI coords. Hardware scissors lie in framebuffer pixels
            // with origin at the bottom-left, so rescale to the offscreen's framebuffer grid and
            // flip Y against its height.
            GuiTargetRedirect.scissorTransform = GuiTargetRedirect.ScissorTransform { x0, y0, x1, y1 ->
                intArrayOf(x0 * scale, target.field_1481 - y1 * scale, (x1 - x0) * scale, (y1 - y0) * scale)
            }
            // The inner finally pops the modelview and then restores this projection, even if the
            // provider throws.
            RenderSystem.backupProjectionMatrix()
            val modelView = RenderSystem.getModelViewStack()
            modelView.pushMatrix()
            try {
                // The origin is at the top-left and y grows downward; the -11000 shift puts z = 0
                // at the midpoint of the 1000 to 21000 depth range, which leaves 10000 units
                // either way.
                val projection = Matrix4f()
                    .setOrtho(0f, guiWidth.toFloat(), guiHeight.toFloat(), 0f, 1000f, 21000f)
                RenderSystem.setProjectionMatrix(
                    projection,
                    class_8251.field_43361,
                )
                // GUI-space orthographic camera; the modelview is moved into the projection's depth range.
                modelView.translation(0f, 0f, -11000f)
                RenderSystem.applyModelViewMatrix()
                target.method_1235(true)

                val mc = class_310.method_1551()
                val graphics = class_332(mc, mc.method_22940().method_23000())
                preview.render(graphics, guiWidth, guiHeight, mx, my, tickDelta)
                // Runs after the provider returns and before the finally blocks, while the
                // redirect and matrices are still in place.
                graphics.method_51452()
            } finally {
                modelView.popMatrix()
                RenderSystem.applyModelViewMatrix()
                RenderSystem.restoreProjectionMatrix()
            }
        } finally {
            GuiTargetRedirect.scissorTransform = previousScissor
            GuiTargetRedirect.target = previousTarget
        }
        // True means the provider ran, not that it drew anything; tick still checks hasContent.
        return true
    }

    private fun partialTick(): Float = class_310.method_1551().method_60646().method_60637(false)
}
