/*
 * Keeps a copy of the main render target's colour as a backdrop texture that glass-pipeline GUI
 * elements sample, and refreshes that copy only when it may be stale while a GUI draw list is
 * flushed. setup() creates or rebuilds the texture to match the target and returns the binding for
 * glass draws. Once submit() has been called, added() records each draw's merged bounds and
 * whether it used the glass pipeline. split() then cuts the draw range so a copy happens just
 * before a glass draw whose region may have been overdrawn. endFrame() resets the per-frame state,
 * and copies also feed an occasional read-back of colour samples to BackdropSample.
 */
package org.melmevik.oneconfig.internal.ui.compose

import com.mojang.blaze3d.pipeline.RenderTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.GpuFormat
import com.mojang.renderpearl.api.buffers.GpuBuffer
import com.mojang.renderpearl.api.pipeline.RenderPipeline
import com.mojang.renderpearl.api.textures.FilterMode
import com.mojang.renderpearl.api.textures.GpuTexture
import com.mojang.renderpearl.api.textures.GpuTextureView
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.navigation.ScreenRectangle
import net.minecraft.client.gui.render.TextureSetup
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.state.gui.GuiElementRenderState
import net.minecraft.resources.Identifier
import org.melmevik.oneconfig.internal.mixin.render.RenderPipelinesAccessor
import org.melmevik.oneconfig.internal.ui.GpuBackend
import org.melmevik.oneconfig.internal.ui.hud.GuiTargetRedirect
import org.melmevik.oneconfig.internal.ui.themes.BackdropSample
import org.slf4j.LoggerFactory
import java.util.ArrayList
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Optional
import kotlin.math.max
import kotlin.math.min

object LiquidGlass {
    /**
     * Built on the GUI textured snippet with its own fragment shader; added() detects glass draws
     * by comparing each element's pipeline to this instance by identity.
     */
    val pipeline: RenderPipeline = RenderPipeline.builder(
        RenderPipelinesAccessor.`oneconfig$getGuiTexturedSnippet`(),
    )
        .withLocation(Identifier.fromNamespaceAndPath("oneconfig", "pipeline/liquid_glass"))
        .withFragmentShader(Identifier.fromNamespaceAndPath("oneconfig", "core/liquid_glass"))
        .build()

    // copy of the target's colour that glass draws sample as their backdrop.
    private var texture: GpuTexture? = null
    private var view: GpuTextureView? = null
    /**
     * Cached binding returned by setup(); release() resets it to no texture until setup() rebuilds
     * the backdrop.
     */
    private var setup: TextureSetup = TextureSetup.noTexture()
    /**
     * Keyed by draw identity; a present key with a null value marks an unbounded draw, which
     * differs from a draw that was never recorded.
     */
    private val drawBounds = IdentityHashMap<Any, ScreenRectangle?>()
    private val glassDraws: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
    /**
     * Bounds of draws handed to the pass since the last copy; a null entry means unbounded and
     * makes covers() report an overlap.
     */
    private val dirty = ArrayList<ScreenRectangle?>()
    private var submitted = false
    private var lastUsed = 0L

    // whether this frame's backdrop has already been considered for the tint sample.
    private var sampledFrame = false

    /**
     * While a read-back is in flight, closing the sample buffer is left to read() through
     * releaseSample, since a pending copy still targets it.
     */
    private fun release() {
        view?.close()
        texture?.close()
        view = null
        texture = null
        setup = TextureSetup.noTexture()

        if (sampling) releaseSample = true else {
            sampleBuffer?.close()
            sampleBuffer = null
        }
    }

    fun setup(): TextureSetup {
        lastUsed = System.nanoTime()

        val target = Minecraft.getInstance().gameRenderer.mainRenderTarget()
        // Without a colour texture, the cached binding is returned unchanged, which may still be
        // no texture.
        val source = target.colorTexture ?: return setup

        val current = texture
        // Rebuilds when the copy is missing, closed, or differs from the target in size or format,
        // for example after a window resize.
        if (
            current == null || current.isClosed ||
            current.getWidth(0) != target.width || current.getHeight(0) != target.height ||
            current.format != source.format
        ) {
            view?.close()
            current?.close()

            val device = RenderSystem.getDevice()
            val texture = device.createTexture(
                { "OneConfig liquid glass backdrop" },
                13, // copy destination, texture binding and render attachment
                source.format, target.width, target.height, 1, 1,
            )
            val view = device.createTextureView(texture)
            LiquidGlass.texture = texture
            LiquidGlass.view = view
            setup = TextureSetup.singleTexture(
                view, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR),
            )
        }
        return setup
    }

    fun submit() {
        submitted = true
    }

    // a draw may emit several elements; their bounds are merged, and any unbounded element leaves the whole draw unbounded.
    @JvmStatic
    fun added(draw: Any, element: GuiElementRenderState) {
        if (!submitted) return

        val bounds = element.bounds()
        // Example: bounds (0,0,10,10) followed by (5,5,10,10) merge to (0,0,15,15); if either side
        // is null, the stored value becomes null.
        drawBounds[draw] =
            if (draw in drawBounds) drawBounds[draw]?.let { previous -> bounds?.let { union(previous, it) } }
            else bounds
        if (element.pipeline() === pipeline) glassDraws.add(draw)
    }

    @JvmStatic
    fun has(draws: List<*>, start: Int, end: Int): Boolean {
        // Fast path when no glass draw was recorded this frame.
        if (glassDraws.isEmpty()) return false
        for (i in start until end) if (draws[i] in glassDraws) return true
        return false
    }

    // only glass draws sample the backdrop, so the range is split before each one that
    // needs a fresh copy; everything else keeps batching into the pass being drawn.
    @JvmStatic
    fun split(draws: List<*>, start: Int, end: Int, target: RenderTarget, range: Range) {
        val composited = GuiTargetRedirect.target != null

        var from = start // first draw not yet handed to the pass
        var scanned = start // first draw whose bounds are not yet recorded as dirty
        var copied = false

        dirty.clear()

        for (i in start until end) {
            val draw = draws[i] ?: continue
            if (draw !in glassDraws) continue

            if (composited) {
                // while the GUI target is redirected, glass draws are skipped.
                if (i > from) range.draw(from, i)
                // The glass draw itself is left out of every range, and drawing resumes after it.
                from = i + 1
                continue
            }

            // Draws that are null or were never passed to added() yield null here, which counts as
            // unbounded.
            for (j in scanned until i) {
                dirty.add(draws[j]?.let(drawBounds::get))
            }
            scanned = i

            // After the first copy, a glass draw whose region nothing has touched since joins the
            // current batch without a new copy; the first glass draw in the range always copies.
            if (copied && !covers(drawBounds[draw])) continue

            if (i > from) range.draw(from, i)
            // If the copy fails, the glass draw is dropped from the ranges and its bounds are not
            // recorded as dirty.
            if (!copy(target)) {
                from = i + 1
                scanned = i + 1
                continue
            }
            copied = true
            dirty.clear()
            // The glass draw opens the next batch so it renders after the copy; because scanned
            // stays at i, its own bounds count as dirty for the next glass draw.
            from = i
        }

        if (end > from) range.draw(from, end)
        dirty.clear()
    }

    interface Range {
        fun draw(from: Int, to: Int)
    }

    @JvmStatic
    fun endFrame() {
        // Does nothing while the GUI target is redirected, so the recorded draws survive until the
        // normal pass ends the frame.
        if (GuiTargetRedirect.target != null) return

        submitted = false
        drawBounds.clear()
        glassDraws.clear()
        sampledFrame = false

        // free the backdrop once glass has gone unused for a while.
        if (texture != null && System.nanoTime() - lastUsed > RELEASE_AFTER_NANOS) release()
    }

    // whether anything drawn since the last copy may overlap the region.
    private fun covers(region: ScreenRectangle?): Boolean {
        // The comparisons are strict, so rectangles that only share an edge do not overlap: drawn
        // right 10 and region left 10 give false.
        if (region == null) return true
        for (drawn in dirty) {
            if (drawn == null) return true
            if (
                drawn.left() < region.right() && region.left() < drawn.right() &&
                drawn.top() < region.bottom() && region.top() < drawn.bottom()
            ) return true
        }
        return false
    }

    /**
     * Builds the smallest rectangle holding both; for example (0,0,10,10) and (20,5,5,5) give
     * (0,0,25,15).
     */
    private fun union(a: ScreenRectangle, b: ScreenRectangle): ScreenRectangle {
        val left = min(a.left(), b.left())
        val top = min(a.top(), b.top())
        return ScreenRectangle(
            left, top,
            max(a.right(), b.right()) - left,
            max(a.bottom(), b.bottom()) - top,
        )
    }

    private fun copy(target: RenderTarget): Boolean {
        // A copy happens only into a live texture from setup() that matches the source's size and
        // format; otherwise the method returns false.
        val source = target.colorTexture ?: return false
        val texture = texture ?: return false
        if (texture.isClosed) return false
        val width = source.getWidth(0)
        val height = source.getHeight(0)
        if (texture.getWidth(0) != width || texture.getHeight(0) != height || texture.format != source.format) return false

        // blit RGBA8 outside Vulkan; everything else falls back to a texture copy.
        val blit = !GpuBackend.isVulkan() && source.format == GpuFormat.RGBA8_UNORM
        val sourceView = target.colorTextureView
        val destinationView = view
        // The blit path needs both views; without them the code falls back to a direct texture
        // copy.
        if (blit && sourceView != null && destinationView != null) blit(sourceView, destinationView) else {
            RenderSystem.getDevice().createCommandEncoder()
                .copyTextureToTexture(source, texture, 0, 0, 0, 0, 0, width, height)
        }

        // At most one sample is attempted per frame, at the first successful copy, and only when
        // BackdropSample.due() allows it.
        if (!sampledFrame) {
            sampledFrame = true
            if (BackdropSample.due()) sample(source)
        }
        return true
    }

    /**
     * Renders the source into the destination through the game's blit pipeline with nearest
     * sampling, so pixels are not filtered; the draw issues three vertices in one instance.
     */
    private fun blit(source: GpuTextureView, destination: GpuTextureView) {
        RenderSystem.getDevice().createCommandEncoder()
            .createRenderPass({ "OneConfig liquid glass backdrop" }, destination, Optional.empty())
            .use { pass ->
                pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.TRACY_BLIT))
                RenderSystem.bindDefaultUniforms(pass)
                pass.setUniform(
                    "InSampler", source,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST),
                )
                pass.draw(3, 1, 0, 0)
            }
    }

    /**
     * An 8 by 6 grid gives 48 points, so the read-back buffer is 192 bytes.
     */
    private const val SAMPLE_X = 8
    private const val SAMPLE_Y = 6

    // time after which an unanswered read-back is abandoned.
    private const val SAMPLE_TIMEOUT_NANOS = 2_000_000_000L

    private val LOG = LoggerFactory.getLogger(LiquidGlass::class.java)
    private var sampleBuffer: GpuBuffer? = null
    private var sampling = false
    private var samplingSince = 0L
    /**
     * Incremented for each round and on abandonment; read() drops any callback that carries an
     * older value.
     */
    private var sampleGeneration = 0
    /**
     * Set by release() during a read-back so that read() closes the buffer instead of publishing.
     */
    private var releaseSample = false
    /**
     * Makes the warning log only once per session.
     */
    private var warnedSample = false

    private fun sample(source: GpuTexture) {
        if (sampling) {
            // A round younger than the timeout is still awaited, so no new one is started.
            if (System.nanoTime() - samplingSince < SAMPLE_TIMEOUT_NANOS) return

            // the in-flight read-back has stopped calling back. abandon that delivery, so a late callback cannot consume a newer round.
            sampleGeneration++
            sampling = false
            releaseSample = false
            sampleBuffer?.close()
            sampleBuffer = null
        }

        // only RGBA8 targets that allow copying out (usage bit 2) can be sampled.
        if (source.format != GpuFormat.RGBA8_UNORM || (source.usage() and 2) == 0) {
            warnSample()
            return
        }
        val width = source.getWidth(0)
        val height = source.getHeight(0)
        // Empty targets have no pixels to sample.
        if (width <= 0 || height <= 0) return

        val count = SAMPLE_X * SAMPLE_Y
        val device = RenderSystem.getDevice()
        val buffer = sampleBuffer?.takeIf { !it.isClosed } ?: device
            .createBuffer({ "OneConfig glass tint sample" }, 9 /* copy destination, map read */, count * 4L)
            .also { sampleBuffer = it }

        // each copy completion decrements and the last one to land publishes the sample.
        val encoder = device.createCommandEncoder()

        val generation = ++sampleGeneration
        sampling = true
        samplingSince = System.nanoTime()
        // Counts the outstanding copies; the callback that brings it to zero, the 48th, calls
        // read().
        var remaining = count
        try {
            for (i in 0 until count) {
                // Picks cell centres: with a width of 1920, column 0 gives 0.5*1920/8 = 120 and
                // column 7 gives 1800; with a height of 1080, row 0 gives 90.
                val x = (((i % SAMPLE_X) + 0.5f) * width / SAMPLE_X).toInt().coerceIn(0, width - 1)
                val y = (((i / SAMPLE_X) + 0.5f) * height / SAMPLE_Y).toInt().coerceIn(0, height - 1)
                // Each sampled pixel goes to byte offset i*4 in the buffer.
                encoder.copyTextureToBuffer(source, buffer, i * 4L, { if (--remaining == 0) read(buffer, count, generation) }, 0, x, y, 1, 1)
            }
        } catch (e: Throwable) {
            // Here sampling stays set, so the next attempt only proceeds once the timeout path has
            // reset it.
            warnSample(e)
        }
    }

    private fun warnSample(cause: Throwable? = null) {
        if (warnedSample) return
        warnedSample = true
        LOG.warn("OneConfig biome glass tint is unavailable on this render target", cause)
    }

    private fun read(buffer: GpuBuffer, count: Int, generation: Int) {
        // Stale callbacks from abandoned rounds are ignored.
        if (generation != sampleGeneration) return

        sampling = false
        if (releaseSample) {
            releaseSample = false
            buffer.close()
            if (sampleBuffer === buffer) sampleBuffer = null
            return
        }
        if (buffer.isClosed) return

        // Mapped for reading only.
        val view = buffer.map(true, false)
        try {
            val data = view.data()
            val colors = IntArray(count)
            for (i in colors.indices) {
                val offset = i * 4
                // Reads bytes 0 to 2 as red, green and blue into an opaque ARGB int and ignores
                // the fourth byte: 0x10, 0x20, 0x30 give 0xFF102030.
                colors[i] = 0xFF000000.toInt() or
                    ((data.get(offset).toInt() and 0xFF) shl 16) or
                    ((data.get(offset + 1).toInt() and 0xFF) shl 8) or
                    (data.get(offset + 2).toInt() and 0xFF)
            }
            BackdropSample.publish(colors)
        } finally {
            view.close()
        }
    }

    // idle time after which the backdrop texture is freed.
    private const val RELEASE_AFTER_NANOS = 5L * 1_000_000_000L
}
