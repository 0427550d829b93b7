package org.melmevik.oneconfig.internal.ui.compose

import com.mojang.blaze3d.pipeline.RenderTarget
import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.GpuFormat
import com.mojang.renderpearl.api.textures.FilterMode
import com.mojang.renderpearl.api.textures.GpuTexture
import com.mojang.renderpearl.api.textures.GpuTextureView
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.texture.AbstractTexture
import net.minecraft.resources.Identifier
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsRenderer
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.RenderTargetFbo
import org.melmevik.oneconfig.internal.ui.UiErrors
import org.melmevik.oneconfig.internal.ui.compose.opengl.StoredGLState
import org.slf4j.LoggerFactory

/**
 * The OpenGL host: draws OneConfig's screens, HUD and notifications through [GlRenderer]s,
 * plus the optional [GlBlur] of the scene behind the screen.
 *
 * Before each pass it captures the current GL state ([StoredGLState]) and restores it after.
 */
internal object GlHost {
    private val LOG = LoggerFactory.getLogger(GlHost::class.java)

    @JvmStatic
    val isVulkanModInstalled: Boolean by lazy {
        runCatching {
            // Matches the mod id without regard to case.
            ModInfo.loadedMods.any { it.id.equals("vulkanmod", true) }
        }.getOrElse {
            // fall back to looking for VulkanMod's entry point when the mod list can't be read
            runCatching {
                // initialize = false, so only the class's presence is checked and its static
                // initializer never runs.
                Class.forName(
                    "net.vulkanmod.Initializer",
                    false,
                    GlHost::class.java.classLoader,
                )
            }.isSuccess
        }
    }

    /** When set, the blur backdrop is skipped. */
    @JvmField
    var vanillaPipeline: Boolean = false

    /** Whether the host draws through legacy GL; [draw] does nothing otherwise. */
    @JvmField
    var legacyGl: Boolean = false

    private val gl = StoredGLState(330)

    // offscreen target the HUD is drawn into, blitted to the screen by blitHud
    private var hudTarget: RenderTarget? = null

    private var hudFrame: GlRenderer? = null
    private val HUD_TEXTURE_LOC: Identifier =
        Identifier.fromNamespaceAndPath("oneconfig", "hud_skia")
    private var hudTextureWrapper: HudGpuTexture? = null

    // Per-screen GL state
    private var glScreen: ((RenderContext) -> Unit)? = null

    // set when the screen content changes, so the retained frame is rebaked
    private var glScreenDirty = false

    // blur backdrop strength; glBackdrop requests the blur pass even at zero alpha
    private var glBlurAlpha = 0f
    private var glBackdrop = false

    private var glBeneath: ((RenderContext) -> Unit)? = null
    private var glUnderlay: ((GuiGraphicsExtractor) -> Unit)? = null

    /** The retained screen frame ([draw] re-replays it each frame), reused while [glScreenDirty] is false. */
    private var screenFrame: GlRenderer? = null
    private var drawnBeforeBlit = false

    /** Whether the blur backdrop was drawn this frame. */
    var backdropFresh: Boolean = false
        private set

    /** Set by [draw] from whether the UI was flagged as drawn before the blit. */
    var drawsGuiOverScreen: Boolean = true
        private set

    private val client: Minecraft
        get() = Minecraft.getInstance()

    fun unavailableReason(): String? = null

    fun blitHud(guiGraphics: GuiGraphicsExtractor) {
        val target = hudTarget ?: return
        val width = target.width
        val height = target.height
        val guiScaleX = client.window.guiScale

        // a target without a color texture has nothing to blit
        val colorTexture = target.colorTexture ?: return
        val wrapper =
            hudTextureWrapper ?: HudGpuTexture().also {
                hudTextureWrapper = it
                client.textureManager.register(HUD_TEXTURE_LOC, it)
            }
        // The texture and view are rebound on every call, because the target may have been
        // recreated after a resize.
        wrapper.setGpuTexture(colorTexture)
        wrapper.setGpuTextureView(target.colorTextureView)

        guiGraphics.pose().pushMatrix()
        try {
            // The target is sized in physical pixels, so it is scaled down to GUI units. With
            // guiScale 2, a 1920x1080 target covers 960x540.
            guiGraphics.pose().scale(1f / guiScaleX, 1f / guiScaleX)
            guiGraphics.blit(
                RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA,
                HUD_TEXTURE_LOC,
                0,
                0,
                0f,
                0f,
                width,
                height,
                width,
                height,
            )
        } finally {
            guiGraphics.pose().popMatrix()
        }
    }

    /**
     * Declares the screen for the coming frame: [paint] draws its body, [beneath] draws under the blur backdrop,
     * [backdrop] requests the backdrop even with no blur, and [dirty] rebakes the retained frame from [paint];
     * [draw] itself runs each frame and otherwise only re-replays it.
     */
    fun screen(dirty: Boolean, blurAlpha: Float, underlay: ((GuiGraphicsExtractor) -> Unit)?, backdrop: Boolean = false, beneath: ((RenderContext) -> Unit)? = null, paint: (RenderContext) -> Unit) {
        glScreen = paint
        glBlurAlpha = blurAlpha
        glBackdrop = backdrop
        glBeneath = beneath
        glUnderlay = underlay
        if (dirty) glScreenDirty = true
    }

    /** Draws the UI before the blit and flags it as drawn (legacy GL only), so [drawAtPresent] skips the next frame. */
    fun drawBeforeBlit() {
        // Outside legacy GL nothing is flagged, so drawAtPresent never skips a frame.
        if (!legacyGl) return
        drawnBeforeBlit = true
        draw(0)
    }

    /** Draws the OneConfig UI into the default framebuffer, unless [drawBeforeBlit] flagged this frame. */
    fun drawAtPresent() {
        // The flag is consumed here, so only the one following frame is skipped.
        if (drawnBeforeBlit) {
            drawnBeforeBlit = false
            return
        }
        draw(0)
    }

    /**
     * Draws [glBeneath], the blur backdrop, the retained screen frame and the notifications overlay into [fbo],
     * in that order. The screen frame is rebaked only when the screen is dirty or the backdrop freshness changes.
     */
    private fun draw(fbo: Int) {
        if (!legacyGl) return

        drawsGuiOverScreen = drawnBeforeBlit

        val paint = glScreen
        if (paint == null) {
            screenFrame = null
            backdropFresh = false
            // Release the blur and glass resources when no screen draws.
            GlBlur.release()
            GlGlass.release()
        } else {
            // Cleared after use, so screen() must be called again every frame. A frame without
            // that call takes the branch above and releases the blur and glass resources.
            glScreen = null
            // Draw content below the blur
            glBeneath?.let { drawGl(fbo, retained = null, content = it) }

            // drawBlur runs only when a backdrop is wanted and the vanilla pipeline is off, so
            // isFresh is false otherwise. When the freshness flips from the last frame, the
            // retained frame is rebaked.
            val isFresh = ((glBlurAlpha > 0f || glBackdrop) && !vanillaPipeline && drawBlur(fbo, glBlurAlpha))
            if (isFresh != backdropFresh) glScreenDirty = true
            backdropFresh = isFresh
            val retained = if (!glScreenDirty) screenFrame else null
            // The dirty flag is cleared before drawing. If drawGl fails it returns null, so
            // screenFrame is null and the next frame records a new frame anyway.
            glScreenDirty = false
            screenFrame = drawGl(fbo, retained, recomposed = true, content = paint)
        }

        // Notifications are drawn even when no screen is declared.
        if (NotificationsManager.count > 0) {
            drawGl(fbo, null) {
                NotificationsRenderer.prepare(Platform.screen().guiWidth(), Platform.screen().guiHeight())
                NotificationsRenderer.draw(it)
            }
        }
    }

    /** Draws the blurred-scene backdrop into [fbo]; false when nothing was drawn. */
    private fun drawBlur(fbo: Int, alpha: Float): Boolean {
        val w = Platform.screen().viewportWidth()
        val h = Platform.screen().viewportHeight()
        if (w <= 0 || h <= 0) return false
        // Every pass is wrapped in capture/restore, so the GL state is put back even when the pass
        // throws.
        gl.capture()
        return try {
            GlBlur.draw(fbo, w, h, alpha, client.isPaused)
            true
        } catch (t: Throwable) {
            UiErrors.warn("GlHost.drawBlur() error", t)
            false
        } finally {
            gl.restore()
        }
    }

    /** Draws [retained], or with it null a new frame recorded from [content]; returns the drawn frame, or null when nothing was drawn. */
    private fun drawGl(fbo: Int, retained: GlRenderer?, recomposed: Boolean = false, content: (RenderContext) -> Unit): GlRenderer? {
        val viewportW = Platform.screen().viewportWidth()
        val viewportH = Platform.screen().viewportHeight()
        // A zero GUI width skips the pass, as does an empty viewport.
        if (viewportW <= 0 || viewportH <= 0 || Platform.screen().guiWidth() <= 0) return null
        gl.capture()
        return try {
            // content runs only when a new frame is recorded; a retained frame is replayed without
            // calling it.
            val renderer = retained ?: GlRenderer().also { content(RenderContext(it)) }
            renderer.draw(fbo, viewportW, viewportH, false, false, recomposed)
            renderer
        } catch (t: Throwable) {
            UiErrors.warn("GlHost.drawGl() error", t)
            null
        } finally {
            gl.restore()
        }
    }

    /**
     * The GPU's max 2D texture size, the viewport-fit check's limit.
     *
     * Cached once queried; a failed or non-positive query falls back to Int.MAX_VALUE.
     */
    private fun maxTextureSize(): Int = RenderSystem.getDevice().deviceInfo.limits().maxTextureSize()
    private var maxTextureSizeCache: Int = 0
    private fun cachedMaxTextureSize(): Int {
        // Zero means "not queried yet". After the first call the cache holds a positive value or
        // Int.MAX_VALUE, so the device is queried at most once.
        if (maxTextureSizeCache == 0) {
            // if it fails just pick the highest number and hope it works (sue me)
            maxTextureSizeCache = runCatching { maxTextureSize() }.getOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        }
        return maxTextureSizeCache
    }

    /** False (once reported) when the viewport is too large for the driver's max texture size — the HUD target can't be allocated. */
    private var oversizeReported = false
    private fun viewportFitsTexture(w: Int, h: Int): Boolean {
        val maxSize = cachedMaxTextureSize()
        if (w <= maxSize && h <= maxSize) {
            // Resetting the flag means a later oversize logs and frees the target again, instead
            // of staying silent.
            oversizeReported = false
            return true
        }
        // every frame or the main menu would spam this
        if (!oversizeReported) {
            oversizeReported = true
            LOG.warn("GlHost: viewport {}x{} is past the max texture size ({}); skipping the HUD target", w, h, maxSize)
            // The target is freed only on the first oversize frame. Later frames return false
            // before reaching the allocation.
            destroyHudTarget()
        }
        return false
    }

    /** Reuses the previous frame's [GlRenderer] when it still matches, otherwise makes a new one. */
    private fun reuse(renderer: GlRenderer?): GlRenderer {
        // A reused renderer is reset before the new frame is recorded into it.
        if (renderer != null && renderer.matches()) {
            renderer.reset()
            return renderer
        }
        return GlRenderer()
    }

    /** Draws the HUD into its offscreen target: [draw] records the stable and volatile layers, which are then drawn into the target. */
    fun drawHudGl(draw: (RenderContext, RenderContext) -> Unit) {
        val target = resolveHudTarget() ?: return
        val fbo = RenderTargetFbo.getFboId(target)
        if (fbo <= 0) return

        gl.capture()
        try {
            // Kept for the next frame so reuse() can hand back the same renderer.
            val stable = reuse(hudStable)
            hudStable = stable

            val volatile = reuse(hudVolatile)
            hudVolatile = volatile

            draw(RenderContext(stable), RenderContext(volatile))

            stableLayer.take(stable)
            volatileLayer.take(volatile)
            GlRenderer.Layer.draw(fbo, target.width, target.height, true, true, stableLayer, volatileLayer)
        } catch (t: Throwable) {
            UiErrors.warn("GlHost.drawHudGl() error", t)
        } finally {
            gl.restore()
        }
    }

    private var hudStable: GlRenderer? = null
    private var hudVolatile: GlRenderer? = null
    private val stableLayer = GlRenderer.Layer(true)
    private val volatileLayer = GlRenderer.Layer()

    private var allocFailedAt: Long = 0L
    private var allocReported = false
    private const val ALLOC_RETRY_COOLDOWN_MS = 2000L

    // the HUD target's name in allocation-failure reports
    private const val HUD_TARGET = "hud"

    /**
     * The HUD's offscreen RenderTarget, lazily created at the current viewport size and
     * recreated only when the viewport size changes.
     */
    private fun resolveHudTarget(): RenderTarget? {
        // absolute physical pixel coordinates, aka viewport — not the scaled, DPI-converted coords of the UI field is drawn at.
        val w = Platform.screen().viewportWidth()
        val h = Platform.screen().viewportHeight()
        if (w <= 0 || h <= 0) return null
        // A window larger than the GPU's max texture size cannot give us a retained Texture target!
        // Bail out, gracefully failing instead of having the whole game crash.
        if (!viewportFitsTexture(w, h)) return null

        var rt = hudTarget
        if (rt == null || rt.width != w || rt.height != h) {
            // After a failed allocation, nothing is retried for 2000 ms. allocFailedAt starts at
            // 0, so the first attempt is never held back.
            if (System.currentTimeMillis() - allocFailedAt < ALLOC_RETRY_COOLDOWN_MS) return null
            // The old target is freed before the new one is allocated, so both never hold GPU
            // memory together.
            destroyHudTarget()
            try {
                // fail gracefully on driver/native faults and report instead
                rt = TextureTarget(null as String?, w, h, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT)
            } catch (t: Throwable) {
                // without a cooldown, this would retry every frame
                onAllocFailure(HUD_TARGET, w, h, t)
                return null
            }
            hudTarget = rt

            val fbo = RenderTargetFbo.getFboId(rt)
            // A target without a usable FBO is freed and not cached, so the next frame allocates
            // again.
            if (fbo <= 0) {
                // skip this frame, do not cache, retry next frame.
                LOG.warn("GlHost: hud TextureTarget FBO not ready (id={}), retry next frame", fbo)
                // The field is cleared before the buffers are freed, so hudTarget never points at
                // a destroyed target.
                hudTarget = null
                rt.destroyBuffers()
                return null
            }
        }
        return rt
    }

    private fun destroyHudTarget() {
        hudTarget?.destroyBuffers()
        hudTarget = null
    }

    /** Graceful degradation for a failed GPU-memory alloc: log, drop to skip frames, report to the user. */
    private fun onAllocFailure(what: String, w: Int, h: Int, t: Throwable) {
        allocFailedAt = System.currentTimeMillis()
        destroyHudTarget()
        LOG.error("GlHost: failed to allocate the {}x{} {} target; skipping offscreen frames", w, h, what, t)
        // allocReported is never reset, so the user sees the message once at most. Any failure
        // while showing it is swallowed.
        if (!allocReported) {
            allocReported = true
            runCatching {
                Platform.screen().showMessage(
                    "OneConfig couldn't allocate GPU memory for its UI ($w" + "x$h)." +
                        " Lower your resolution or render scale," +
                        " or close other GPU-heavy programs.",
                )
            }
        }
    }

    /** Discards the HUD target for a resize. */
    fun recreateSurface(width: Int, height: Int) {
        // Non-positive sizes are ignored and the current target is kept.
        if (width <= 0 || height <= 0) return
        destroyHudTarget()
        hudFrame = null
    }

    // Exposes the HUD target's color texture to GuiGraphics.blit
    private class HudGpuTexture() : AbstractTexture() {
        fun setGpuTexture(t: GpuTexture?) {
            this.texture = t
        }
        fun setGpuTextureView(v: GpuTextureView?) {
            this.textureView = v
            // The sampler is set together with the view, so every rebind samples with linear
            // filtering and clamp-to-edge.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
        }
        /**
         * Only the references are dropped here. The GPU texture stays owned by hudTarget and is
         * freed through destroyHudTarget.
         */
        override fun close() {
            texture = null
            textureView = null
        }
    }
}
