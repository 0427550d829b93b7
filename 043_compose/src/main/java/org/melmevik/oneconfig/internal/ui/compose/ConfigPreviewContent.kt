/*
 * Renders each config preview into its own offscreen pixel buffer and blits that buffer into a
 * Compose panel, optionally with a blurred glow underneath. Content creates one PreviewSurface per
 * preview and registers it while composed. One frame hook, installed on the first registration and
 * removed on the last unregistration, calls tick on every surface. tick renders the preview into
 * the offscreen and bumps a Compose state that draw reads, which makes draw blit again. draw
 * records when it last ran, and tick uses that time to stop rendering, and later free the
 * offscreen, for panels that are no longer drawn.
 */
package org.melmevik.oneconfig.internal.ui.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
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

import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

import net.minecraft.unmapped.C_06196994
import net.minecraft.unmapped.C_37925375

import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.lwjgl.opengl.GL11
import org.melmevik.compose.backend.drawPoly
import org.melmevik.compose.minecraft.canvas.PolyOffscreen
import org.melmevik.compose.minecraft.platform.McWindow
import org.melmevik.compose.minecraft.preview.McFrameHooks
import org.melmevik.oneconfig.api.ui.v1.platform.ConfigPreview

/**
 * Draws a [ConfigPreview] inside a Compose panel.
 *
 * Each preview is rendered into its own offscreen target - at its on-screen pixel size - which the
 * panel then blits, with an optional glow underneath. All offscreens are driven by one
 * [McFrameHooks.beforeUi] hook, which exists only while at least one preview is composed.
 */
object ConfigPreviewContent {
    private val LOGGER: Logger = LogManager.getLogger("OneConfig/UI")

    /** Mouse position passed on to the previewed screen, offset by the panel's origin. */
    @JvmField var mouseX: Int = 0

    /** @see mouseX */
    @JvmField var mouseY: Int = 0

    /** Partial tick passed on to the previewed screen. */
    @JvmField var screenPartialTick: Float = 1f

    /**
     * Exposes Content as a function value whose callback is typed Any, so callers can pass a
     * preview without naming ConfigPreview; the type check happens inside Content.
     */
    val content: @Composable (Any, Float, Shape, Modifier) -> Unit = { callback, glow, shape, modifier ->
        Content(callback, glow, shape, modifier)
    }

    @Composable
    internal fun Content(callback: Any, glow: Float, shape: Shape, modifier: Modifier) {
        val preview = callback as? ConfigPreview
        if (preview == null) {
            // A callback of any other type can't be drawn; report it once.
            LaunchedEffect(callback) {
                // Keyed on the callback, so the warning is logged once per distinct callback and
                // not on every recomposition.
                LOGGER.warn("Config preview is a {}, not a ConfigPreview; it can't be drawn", callback.javaClass.name)
            }
            return
        }
        // Keyed on the preview: a different preview gets a new surface, and the effect below
        // unregisters and closes the old one.
        val surface = remember(preview) { PreviewSurface(preview) }
        DisposableEffect(surface) {
            ConfigPreviewContent.register(surface)
            onDispose { ConfigPreviewContent.unregister(surface) }
        }
        Box(
            modifier.onGloballyPositioned(surface::measure),
        ) {
            // The glow box comes first so it sits under the sharp copy. Both boxes call draw, so
            // both read rendered and refresh together; a glow of zero or less skips the blur.
            if (glow > 0f) {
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

    private val surfaces = ArrayList<PreviewSurface>()
    private var hook: AutoCloseable? = null

    /** Panel idle past this and we stop drawing it altogether. */
    private const val IDLE_NANOS = 250_000_000L // 250 ms
    /** ...and how often a stopped preview bumps [PreviewSurface.rendered] anyway, so its draw scope runs again. */
    private const val HEARTBEAT_NANOS = 100_000_000L // 100 ms
    /** ...past this - the preview is hidden or off-tab - and we also drop its GL resources. */
    private const val RELEASE_NANOS = 1_000_000_000L // 1 s

    private fun register(surface: PreviewSurface) {
        surfaces += surface
        // Only the first registration installs the hook; later surfaces reuse it.
        hook ?: run {
            // Iterates over a copy, so register or unregister calls made during a tick can't
            // change the list being walked.
            hook = McFrameHooks.beforeUi { surfaces.toTypedArray().forEach(PreviewSurface::tick) }
        }
    }

    private fun unregister(surface: PreviewSurface) {
        // The surface's offscreen is freed at once. When the last surface leaves, the hook is
        // removed so no per-frame work runs.
        surfaces -= surface
        surface.close()
        if (surfaces.isEmpty()) {
            hook?.close()
            hook = null
        }
    }

    /** State for one panel's preview. Shared between the Compose tree and the offscreen hook. */
    private class PreviewSurface(private val preview: ConfigPreview) {
        /** Bumped when the offscreen has fresh pixels or on the idle heartbeat; [draw] reads it. */
        private val rendered: MutableLongState = mutableLongStateOf(0L)

        /** [System.nanoTime] we last drew the blitted result, or `0` if we never have. */
        private var lastDrawNanos = 0L

        /** [System.nanoTime] of the last idle bump of [rendered]. */
        private var bumpedAt = 0L
        /**
         * Panel size as fractions of the root. Both stay 0 until the first measure, so tick
         * returns early at the size check until then.
         */
        private var fractionW = 0f
        private var fractionH = 0f

        /** Origin of the panel in the full-screen viewport, as fractions, so we can map the mouse in. */
        val origin = FloatArray(2)
        private var offscreen: PolyOffscreen? = null
        /**
         * Never cleared once set, so a failed surface stays blank until Content creates a new one.
         */
        private var failed = false

        fun measure(coordinates: LayoutCoordinates) {
            val root = coordinates.findRootCoordinates().size
            // A zero-sized root would divide by zero, so the previous fractions are kept.
            if (root.width <= 0 || root.height <= 0) return
            val topLeft = coordinates.localToRoot(Offset.Zero)
            // Example: a panel whose left edge is at x=200 in an 800-wide root gets origin[0] =
            // 0.25.
            origin[0] = topLeft.x / root.width
            origin[1] = topLeft.y / root.height
            // Size as fractions of the root too, so tick() can size the offscreen from the real viewport.
            fractionW = coordinates.size.width.toFloat() / root.width
            fractionH = coordinates.size.height.toFloat() / root.height
        }

        fun draw(scope: DrawScope) {
            // Reading the value here subscribes this draw scope, so each bump makes the blit run
            // again.
            rendered.longValue // recompose when a fresh frame lands
            lastDrawNanos = System.nanoTime()
            // With no offscreen yet, or after one was freed, nothing is blitted. The timestamp
            // above is still updated, so the next tick leaves the idle branch and creates an
            // offscreen.
            val target = offscreen ?: return
            val w = scope.size.width
            val h = scope.size.height
            scope.drawPoly { ctx -> target.blit(ctx, 0f, 0f, w, h) }
        }

        /** Renders the preview into its offscreen. Runs in the main hook, from `beforeUi`. */
        fun tick() {
            if (failed) return
            // Timeline: 250 ms after the last draw, rendering stops and rendered is bumped every
            // 100 ms. After 1 s, close also runs on every idle tick; calls after the first do
            // nothing because offscreen is already null.
            val now = System.nanoTime()
            // Don't burn the cost of a rendering preview when it isn't being drawn.
            if (now - lastDrawNanos > IDLE_NANOS) {
                // Nothing has drawn the blit for a while; after longer still, also release the GL resources.
                if (now - lastDrawNanos > RELEASE_NANOS) {
                    close()
                }
                // Bump `rendered` every HEARTBEAT_NANOS so the draw scope runs again and the preview can resume.
                if (now - bumpedAt > HEARTBEAT_NANOS) {
                    bumpedAt = now
                    rendered.longValue += 1
                }
                return
            }
            // Example: fractionW 0.5 and a viewport 1281 wide give ceil(640.5) = 641. Rounding up
            // keeps the offscreen at least as large as the panel's pixel area.
            val widthPx = ceil(fractionW * McWindow.viewportWidth()).toInt()
            val heightPx = ceil(fractionH * McWindow.viewportHeight()).toInt()
            if (widthPx <= 0 || heightPx <= 0) return

            val target = offscreen ?: PolyOffscreen(widthPx, heightPx).also { offscreen = it }
            // Called on every tick so the offscreen follows window resizes. A freshly created
            // offscreen already has this size.
            target.resize(widthPx, heightPx)
            try {
                var drew = false
                target.render {
                    // With no render target, drew stays false and rendered is not bumped.
                    val framebuffer = target.renderTarget ?: return@render
                    drew = render(preview, framebuffer, widthPx, heightPx, origin)
                }
                // Only bump after a render brought fresh pixels.
                if (drew && target.hasContent) rendered.longValue += 1
            } catch (t: Throwable) {
                // A preview must never take the panel with it, and one that throws every frame
                // would spam the log, so stop rendering it.
                failed = true
                close()
                LOGGER.error("Config preview failed; hiding it", t)
            }
        }

        fun close() {
            // Calls made after offscreen is already null do nothing.
            offscreen?.close()
            offscreen = null
        }
    }

    private fun render(preview: ConfigPreview, target: C_06196994, width: Int, height: Int, origin: FloatArray): Boolean {
        // Example: scale 2 and width 641 give guiW 320, because integer division drops the
        // remainder. Clamping the scale to at least 1 keeps a zero or negative value from being
        // used as a divisor.
        val scale = McWindow.guiScale().coerceAtLeast(1)
        val guiW = width / scale
        val guiH = height / scale
        // Too small for a single GUI pixel: nothing to draw.
        if (guiW <= 0 || guiH <= 0) return false

        // The origin fraction times the GUI width gives the panel's left edge in GUI units. For
        // example, origin 0.25, GUI width 400 and mouseX 150 give mx 50.
        val mx = mouseX - (origin[0] * McWindow.guiWidth()).roundToInt()
        val my = mouseY - (origin[1] * McWindow.guiHeight()).roundToInt()
        val tickDelta = partialTick()

        // A GUI-sized orthographic projection; both matrices and the matrix mode are restored afterwards.
        val savedModelView = GL11.glGetInteger(GL11.GL_MATRIX_MODE)
        C_37925375.m_76931806(GL11.GL_PROJECTION)
        C_37925375.m_55305366()
        C_37925375.m_89802155()
        C_37925375.m_80062613(0.0, guiW.toDouble(), guiH.toDouble(), 0.0, 1000.0, 3000.0)

        C_37925375.m_76931806(GL11.GL_MODELVIEW)
        C_37925375.m_55305366()
        C_37925375.m_89802155()
        C_37925375.m_36201038(0f, 0f, -2000f)

        try {
            target.m_33031986(true)
            preview.render(guiW, guiH, mx, my, tickDelta)
        } finally {
            C_37925375.m_76931806(GL11.GL_MODELVIEW)
            C_37925375.m_23590488()
            C_37925375.m_76931806(GL11.GL_PROJECTION)
            C_37925375.m_23590488()
            C_37925375.m_76931806(savedModelView)
        }
        return true
    }

    /**
     * Returns the externally set field; it is 1f until something assigns it.
     */
    private fun partialTick(): Float = screenPartialTick
}
