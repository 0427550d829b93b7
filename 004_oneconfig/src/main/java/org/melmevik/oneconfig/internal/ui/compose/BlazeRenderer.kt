package org.melmevik.oneconfig.internal.ui.compose

import com.mojang.blaze3d.pipeline.RenderTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.renderpearl.api.pipeline.RenderPipeline
import com.mojang.renderpearl.api.textures.FilterMode
import com.mojang.renderpearl.api.textures.GpuSampler
import com.mojang.renderpearl.api.textures.GpuTextureView
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.navigation.ScreenRectangle
import net.minecraft.client.gui.render.TextureSetup
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.state.gui.GuiElementRenderState
import net.minecraft.locale.Language
import net.minecraft.util.ARGB
import net.minecraft.util.FormattedCharSequence
import org.joml.Matrix3x2f
import org.joml.Matrix4f
import org.melmevik.compose.render.CapturingRenderer
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyGlyphPage
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.PolyTessellator
import org.melmevik.oneconfig.internal.mixin.render.BufferBuilderAccessor
import org.melmevik.oneconfig.internal.ui.TextureRenderer

/**
 * Records compose-render geometry as vanilla GUI render-state elements. [finish] returns the
 * recorded ops, each of which submits its elements to a [GuiGraphicsExtractor] when invoked.
 */
class BlazeRenderer(
    private val guiScale: Float,
    /** Steady draws keep their built vertices ([Mesh.keep]); only panel meshes set this. */
    private val keepVertices: Boolean = false,
) : PolyTessellator(), TextureRenderer, CapturingRenderer {
    /** Every PolyBitmap referenced by the recorded draws. */
    val bitmaps = HashSet<PolyBitmap>()

    /** The recorded command list. */
    private val ops = ArrayList<(GuiGraphicsExtractor) -> Unit>()

    private val bitmapLog = ArrayList<PolyBitmap>() // every bitmap reference, in recording order

    /**
     * Vertices are in pixels; this pose scales them down to GUI units.
     */
    private val elementPose = Matrix3x2f().scale(1f / guiScale)
    /**
     * The screen size is taken once, at construction; matches and the state key compare against
     * it.
     */
    private val screenW = Minecraft.getInstance().window.guiScaledWidth
    private val screenH = Minecraft.getInstance().window.guiScaledHeight

    /** Recorder reused by [LiveOp] re-records. */
    private var liveRenderer: BlazeRenderer? = null

    override fun bitmapTexture(bitmap: PolyBitmap): Any {
        bitmaps += bitmap
        val ref = BitmapTextures.get(bitmap)
        bitmapLog += bitmap
        return ref
    }

    /** A marker for capturing the stretch of this recorder that follows it. */
    override fun mark(): Any {
        flush()
        // Flushing first puts any pending batch into ops, so the indices mark a point where the
        // ops list is complete.
        return intArrayOf(ops.size, bitmapLog.size, drawBoxMark)
    }

    /** Snapshots everything recorded since [mark] as replayable ops. */
    override fun since(mark: Any): Any {
        flush()
        val m = mark as IntArray
        // A copy, because reset clears the log and a subList view would then fail.
        val bitmaps = ArrayList(bitmapLog.subList(m[1], bitmapLog.size))
        return Captured(
            ArrayList(ops.subList(m[0], ops.size)),
            bitmaps,
            bitmaps.map { BitmapTextures.get(it) },
            drawBoxesSince(m[2]),
        )
    }

    override fun valid(captured: Any): Boolean {
        val c = captured as Captured
        // A capture is valid only while every bitmap still maps to the very same texture object it
        // had when captured.
        return c.bitmaps.indices.all { BitmapTextures.get(c.bitmaps[it]) === c.refs[it] }
    }

    override fun append(captured: Any) {
        flush()
        val c = captured as Captured
        ops += c.ops
        appendDrawBoxes(c.boxes)
        bitmaps += c.bitmaps
        bitmapLog += c.bitmaps
    }

    override fun writeStateKey() {
        super.writeStateKey()
        keyAdd(guiScale)
        keyAdd(screenW)
        keyAdd(screenH)
    }

    fun matches(guiScale: Float): Boolean {
        val window = Minecraft.getInstance().window
        return guiScale == this.guiScale && screenW == window.guiScaledWidth &&
            screenH == window.guiScaledHeight
    }

    /** Clears the recorder's state for reuse. */
    fun reset() {
        ops.clear()
        bitmapLog.clear()
        bitmaps.clear()
        resetTessellator()
    }

    override val layered: Boolean
        get() = true

    override fun layerMark(): Any = ops.size

    override fun layer(mark: Any, alpha: Float) {
        val sub = ops.subList(mark as Int, ops.size)
        if (sub.isEmpty()) return
        val all = ArrayList(sub)
        // sub is a view into ops, so clearing it removes the stretch before it is re-added as
        // layers.
        sub.clear()
        // Glass meshes stay outside the layers and are faded directly; the ops between them
        // form the layers.
        var from = 0
        for (i in all.indices) {
            val op = all[i] as? MeshOp ?: continue
            if (!op.mesh.glass) continue
            if (i > from) addLayer(all.subList(from, i), alpha)
            ops += MeshOp(op.mesh.faded(alpha))
            from = i + 1
        }
        // from stays 0 only when no glass mesh was found, since a glass mesh at index i sets it to
        // i + 1. In that case the whole stretch is a single layer; otherwise only the ops after
        // the last glass mesh are left.
        if (from == 0) addLayer(all, alpha)
        else if (from < all.size) addLayer(all.subList(from, all.size), alpha)
    }

    private fun addLayer(
        list: List<(GuiGraphicsExtractor) -> Unit>, alpha: Float,
    ) = LayerOp.of(list, alpha, guiScale, screenW, screenH)?.let { ops += it }

    // Fades every op recorded since [mark]. Nothing is written unless every op can be faded.
    override fun fade(mark: Any, alpha: Float): Boolean {
        val from = mark as Int
        val faded = ArrayList<(GuiGraphicsExtractor) -> Unit>(ops.size - from)
        // An op that can't be faded returns before anything is written, so ops stays untouched.
        for (i in from until ops.size) faded += when (val op = ops[i]) {
            is MeshOp -> MeshOp(op.mesh.faded(alpha))
            is BakedTextOp -> op.faded(alpha)
            is LiveTextOp -> op.faded(alpha)
            is LayerOp -> op.faded(alpha)
            is LiveOp -> op.faded(alpha)
            else -> return false
        }
        for (i in faded.indices) ops[from + i] = faded[i]
        return true
    }

    // Records the text's box as drawn; a shadow counts as a second draw.
    private fun touchText(text: String, x: Float, y: Float, scale: Float, shadow: Boolean) {
        val font = Minecraft.getInstance().font
        val lines = text.lines()
        val width = lines.maxOf { font.width(it) }
        // The extra unit in width and height leaves room for the one-unit shadow offset. For
        // example, a width of 20 at scale 2 gives w = 42.
        val w = (width + 1f) * scale
        val h = (lines.size * font.lineHeight + 1f) * scale
        repeat(if (shadow) 2 else 1) {
            beginDraw()
            touch(
                x * state.sx + state.tx, y * state.sy + state.ty,
                (x + w) * state.sx + state.tx, (y + h) * state.sy + state.ty,
            )
        }
    }

    override fun submit(
        texture: Any, premultiplied: Boolean, nearest: Boolean,
        verts: FloatArray, colors: IntArray, bounds: FloatArray,
    ) {
        if (texture === GlassBatch) {
            // The glass band width rides in the color; widen the box so the band is covered.
            val band = (colors[0] ushr 8 and 0xff).toFloat()
            val box = rectGui(bounds[0] - band, bounds[1] - band, bounds[2] + band, bounds[3] + band) ?: return
            ops += MeshOp(Mesh(LiquidGlass.pipeline, TextureSetup.noTexture(), elementPose, verts, colors, box, false))
            return
        }
        val box = rectGui(bounds[0], bounds[1], bounds[2], bounds[3]) ?: return
        val setup = when (texture) {
            is AbstractTextureRef -> texture.setup(nearest)
            is GpuTextureView -> TextureSetup.singleTexture(texture, sampler(nearest))
            is PolyGlyphPage.Page -> GlyphAtlas.page(texture).setup(nearest)
            else -> GlyphAtlas.page(PolyGlyphPage.pages[0]).setup()
        }
        val pipeline = if (premultiplied) RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA
        else RenderPipelines.GUI_TEXTURED
        ops += MeshOp(Mesh(pipeline, setup, elementPose, verts, colors, box, keepVertices))
    }

    /** Records each line of [text] as a [BakedTextOp], baking its glyphs into meshes when vertices are kept. */
    override fun mcText(text: String, x: Float, y: Float, color: Int, shadow: Boolean, scale: Float) {
        flush()
        val c = mulAlpha(color, state.alpha)
        // A fully transparent color records nothing, not even the text box.
        if (c ushr 24 == 0) return
        val clip = state.clip
        val scissor = if (clip != null) {
            // A clip with no visible area drops the text.
            rectGui(clip[0], clip[1], clip[2], clip[3]) ?: return
        } else null
        touchText(text, x, y, scale, shadow)
        val font = Minecraft.getInstance().font
        text.lines().forEachIndexed { i, line ->
            if (line.isEmpty()) return@forEachIndexed
            val m = lineMatrix(x, y, i, font.lineHeight, scale)
            val seq = visualOrder(line)
            // Obfuscated text changes every frame and is never baked; formatted or
            // right-to-left text goes through vanilla's prepared glyphs.
            val baked: List<Mesh>? = if (keepVertices && !line.contains("§k", ignoreCase = true)) {
                if ('§' !in line && !Language.getInstance().isDefaultRightToLeft) {
                    GlyphQuads.bake(font, line, m, c, shadow, scissor)
                        ?: bakeText(font, seq, m, c, shadow, scissor)
                } else {
                    bakeText(font, seq, m, c, shadow, scissor)
                }
            } else null
            // The vanilla draw is kept even when baked, so a closed texture can still be drawn
            // through vanilla later.
            ops += BakedTextOp(baked, c) { g, col ->
                vanillaText(g, font, seq, m, col, shadow, scissor)
            }
        }
    }

    /** Records text whose [color] is read again on every replay; baked glyph meshes are recolored in place. */
    override fun mcTextLive(
        text: String, x: Float, y: Float,
        color: () -> Int, shadow: Boolean, scale: Float,
    ) {
        // Without kept vertices, with formatting codes, or with right-to-left text, the plain
        // non-live path is used.
        if (!keepVertices || '§' in text || Language.getInstance().isDefaultRightToLeft) {
            super.mcTextLive(text, x, y, color, shadow, scale)
            return
        }
        flush()
        val alpha = state.alpha
        val clip = state.clip
        val scissor = if (clip != null) {
            rectGui(clip[0], clip[1], clip[2], clip[3]) ?: return
        } else null
        touchText(text, x, y, scale, shadow)
        val font = Minecraft.getInstance().font
        text.lines().forEachIndexed { i, line ->
            if (line.isEmpty()) return@forEachIndexed
            val m = lineMatrix(x, y, i, font.lineHeight, scale)
            val seq = visualOrder(line)
            // Baked white, so the live color can be substituted per vertex.
            val meshes = GlyphQuads.bake(font, line, m, -1, shadow, scissor, false)
            ops += LiveTextOp(meshes, color, alpha, fallback = { g, c ->
                vanillaText(g, font, seq, m, c, shadow, scissor)
            })
        }
    }

    // Maps line-local coordinates of line [index] to GUI space.
    private fun lineMatrix(x: Float, y: Float, index: Int, lineHeight: Int, scale: Float): Matrix3x2f =
        Matrix3x2f().scale(1f / guiScale)
            .translate(state.tx, state.ty).scale(state.sx, state.sy)
            .translate(x, y + index * lineHeight * scale).scale(scale)

    override fun mcTextOutline(
        text: String, x: Float, y: Float, color: Int, outlineColor: Int, scale: Float,
    ) {
        val a = mulAlpha(outlineColor, state.alpha) ushr 24
        // Nothing is drawn where the clip leaves no visible area, as in [mcText].
        val clip = state.clip
        val scissor = clip?.let { rectGui(it[0], it[1], it[2], it[3]) }
        if (a != 0 && (clip == null || scissor != null)) {
            flush()
            val s = state
            val ox = x * s.sx + s.tx
            val oy = y * s.sy + s.ty
            // The fractional pixel offset is passed along, and the outline is placed at the
            // floored position.
            val outline = McOutlines.get(
                text,
                scale * s.sx, scale * s.sy,
                ox - floor(ox), oy - floor(oy),
            )
            if (outline != null) {
                val x0 = floor(ox) - outline.pad
                val y0 = floor(oy) - outline.pad
                val bounds = rectGui(x0, y0, x0 + outline.w, y0 + outline.h)
                if (bounds != null) {
                    beginDraw()
                    touch(x0, y0, x0 + outline.w, y0 + outline.h)
                    // Premultiplied outline color.
                    ops += OutlineOp(
                        outline, elementPose, x0, y0,
                        (a shl 24) or
                            ((outlineColor ushr 16 and 0xff) * a / 255 shl 16) or
                            ((outlineColor ushr 8 and 0xff) * a / 255 shl 8) or
                            ((outlineColor and 0xff) * a / 255),
                        bounds, scissor,
                    )
                }
            }
        }
        // The text is drawn without a shadow, after the outline so it lies on top.
        mcText(text, x, y, color, false, scale)
    }

    // Bakes vanilla's prepared glyphs into meshes, one per pipeline and texture run. Returns null
    // when a glyph can't be baked, so the caller falls back to vanilla text drawing.
    private fun bakeText(
        font: Font,
        seq: FormattedCharSequence,
        m: Matrix3x2f,
        color: Int,
        shadow: Boolean,
        scissor: ScreenRectangle?,
    ): List<Mesh>? {
        val prepared = font.prepareText(seq, 0f, 0f, color, shadow, false, 0)
        val bounds = Ref.ObjectRef<ScreenRectangle?>()
        // Text with no bounds, or bounds fully clipped, gives an empty list rather than null, so
        // the op draws nothing instead of falling back to vanilla.
        bounds.element = prepared.bounds()?.transformMaxBounds(m) ?: return emptyList()
        if (scissor != null) {
            bounds.element = scissor.intersection(bounds.element!!) ?: return emptyList()
        }
        val pose = Matrix4f().mul(m)
        val sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST)
        val meshes = ArrayList<Mesh>(1)
        val pipeline = Ref.ObjectRef<RenderPipeline?>()
        val view = Ref.ObjectRef<GpuTextureView?>()
        val cap = Ref.ObjectRef<GlyphCapture?>()
        cap.element = GlyphCapture()
        val unknown = Ref.BooleanRef()
        prepared.visitRenderables { renderable ->
            if (unknown.element) return@visitRenderables
            val p = renderable.guiPipeline()
            val v = renderable.textureView()
            if (p == null || v == null) {
                unknown.element = true
                return@visitRenderables
            }
            // A new pipeline or texture starts a new mesh.
            if (p !== pipeline.element || v !== view.element) {
                closeBakedText(pipeline, view, cap, sampler, meshes, bounds, scissor)
                pipeline.element = p
                view.element = v
            }
            // This is the same full-bright value that Mesh writes when lightmap is set.
            renderable.render(pose, cap.element!!, 15728880, false)
        }
        if (unknown.element) {
            return null
        }
        closeBakedText(pipeline, view, cap, sampler, meshes, bounds, scissor)
        return meshes
    }

    override fun texture(
        target: RenderTarget, x: Float, y: Float, w: Float, h: Float,
        u0: Float, v0: Float, u1: Float, v1: Float, alpha: Float,
    ) {
        // A target without a color view draws nothing; the V coordinates go through targetV.
        texture(target.getColorTextureView() ?: return, x, y, w, h, u0, targetV(v0), u1, targetV(v1), alpha)
    }

    override fun backdropSource(): PolyTessellator.BackdropSource? = UiBlur.backdrop?.let {
        PolyTessellator.BackdropSource(it, UiBlur.backdropWidth, UiBlur.backdropHeight, topDownTargets)
    }

    fun texture(
        view: GpuTextureView, x: Float, y: Float, w: Float, h: Float,
        u0: Float, v0: Float, u1: Float, v1: Float, alpha: Float,
    ) {
        beginDraw()
        // The texture is drawn as premultiplied white at the combined alpha; zero alpha records
        // nothing.
        val a = (alpha * state.alpha * 255f).roundToInt().coerceIn(0, 255)
        if (a == 0) return
        begin(view, true)
        val x0 = x * state.sx + state.tx; val y0 = y * state.sy + state.ty
        quadPx(x0, y0, x0 + w * state.sx, y0 + h * state.sy, u0, v0, u1, v1, (a shl 24) or (a shl 16) or (a shl 8) or a)
    }

    fun backdropGlass(
        x: Float, y: Float, w: Float, h: Float,
        radius: Float, band: Float, refraction: Float, alpha: Float,
    ) {
        flush()
        beginDraw()
        val s = state
        // Glass needs an axis-aligned box, so a rotated state records nothing.
        if (s.rot != null) return
        val a = (alpha * s.alpha * 255f).roundToInt().coerceIn(0, 255)
        if (a == 0) return
        val x0 = min(s.sx * x + s.tx, s.sx * (x + w) + s.tx)
        val x1 = max(s.sx * x + s.tx, s.sx * (x + w) + s.tx)
        val y0 = min(s.sy * y + s.ty, s.sy * (y + h) + s.ty)
        val y1 = max(s.sy * y + s.ty, s.sy * (y + h) + s.ty)
        val scale = (abs(s.sx) + abs(s.sy)) / 2f
        // Each parameter is clamped to fit its 8-bit slot in the color. For example, refraction
        // 0.5 becomes 128 and a band of 0.3 pixels becomes 1.
        val bandPx = (band * scale).coerceIn(1f, 255f).roundToInt()
        val radiusPx = (radius * scale).roundToInt().coerceIn(0, 255)
        val refractPx = (refraction.coerceIn(0f, 1f) * 255f).roundToInt()
        begin(GlassBatch, false)
        // The glass parameters are packed into the vertex color.
        quadPx(
            x0, y0, x1, y1, 0f, 0f, 1f, 1f,
            (a shl 24) or (radiusPx shl 16) or (bandPx shl 8) or refractPx,
        )
        // The second flush keeps the glass quad in its own MeshOp, apart from whatever is drawn
        // after it.
        flush()
    }

    /**
     * Lets [draw] re-run on every replay against the tessellator state captured here. State is
     * copied, so later translate/scale/rotate calls on this renderer can't leak into the closure.
     */
    fun live(draw: (PolyRenderer) -> Unit) {
        flush()
        beginDraw()
        touchAll()
        // Without a box, the whole screen is touched.
        ops += LiveOp(state.copy(), draw)
    }

    /**
     * [live] limited to the given box, replaying its previous recording while [key] returns
     * the same value.
     */
    fun live(
        x: Float, y: Float, w: Float, h: Float,
        key: () -> Int, draw: (PolyRenderer) -> Unit,
    ) {
        flush()
        beginDraw()
        val s = state
        val ax = x * s.sx + s.tx; val bx = (x + w) * s.sx + s.tx
        val ay = y * s.sy + s.ty; val by = (y + h) * s.sy + s.ty
        var xMin = min(ax, bx); var xMax = max(ax, bx)
        var yMin = min(ay, by); var yMax = max(ay, by)
        // Bounding box of the rotated rectangle.
        s.rot?.let { m ->
            val rxMin = min(m[0] * xMin, m[0] * xMax) + min(m[1] * yMin, m[1] * yMax) + m[4]
            // m[0] to m[3] are the linear part and m[4], m[5] the offset. Adding each term's min
            // or max gives the exact bounds of the mapped box.
            val rxMax = max(m[0] * xMin, m[0] * xMax) + max(m[1] * yMin, m[1] * yMax) + m[4]
            val ryMin = min(m[2] * xMin, m[2] * xMax) + min(m[3] * yMin, m[3] * yMax) + m[5]
            val ryMax = max(m[2] * xMin, m[2] * xMax) + max(m[3] * yMin, m[3] * yMax) + m[5]
            xMin = rxMin; xMax = rxMax; yMin = ryMin; yMax = ryMax
        }
        touch(xMin, yMin, xMax, yMax)
        val box = rectGui(xMin, yMin, xMax, yMax) ?: return
        ops += LiveOp(s.copy(), draw, key, box, dx = 0, dy = 0)
    }

    fun finish(): List<(GuiGraphicsExtractor) -> Unit> {
        flush()
        // The live list is returned, not a copy, so reset clears it.
        return ops
    }

    // Converts a pixel rectangle to GUI coordinates clamped to the screen; null when nothing is visible.
    private fun rectGui(x0: Float, y0: Float, x1: Float, y1: Float): ScreenRectangle? {
        // Edges round outward. For example, with guiScale 2, pixels 3 to 10 give GUI 1 to 5, a
        // width of 4.
        val l = max(floor(x0 / guiScale).toInt(), 0)
        val t = max(floor(y0 / guiScale).toInt(), 0)
        val r = min(ceil(x1 / guiScale).toInt(), screenW)
        val b = min(ceil(y1 / guiScale).toInt(), screenH)
        return if (r > l && b > t) ScreenRectangle(l, t, r - l, b - t) else null
    }

    private fun closeBakedText(
        pipeline: Ref.ObjectRef<RenderPipeline?>,
        view: Ref.ObjectRef<GpuTextureView?>,
        cap: Ref.ObjectRef<GlyphCapture?>,
        sampler: GpuSampler,
        meshes: ArrayList<Mesh>,
        bounds: Ref.ObjectRef<ScreenRectangle?>,
        scissor: ScreenRectangle?,
    ) {
        val p = pipeline.element; val v = view.element
        // The pose is identity because the captured positions already went through the line
        // matrix. Each vertex takes 4 floats, hence n * 4. All meshes of a line share the line's
        // bounds.
        if (p != null && v != null && cap.element!!.n != 0) {
            val setup = TextureSetup.singleTexture(v, sampler)
            val pose = Matrix3x2f()
            // Trim the capture arrays to the written size.
            val n = cap.element!!.n
            meshes += Mesh(
                p, setup, pose,
                cap.element!!.verts.copyOf(n * 4), cap.element!!.colors.copyOf(n),
                bounds.element!!, keep = true, scissor = scissor,
            )
            // A fresh capture, so the mesh's arrays are never written again.
            cap.element = GlyphCapture()
        }
    }

    companion object {
        /**
         * Merges compatible meshes into fewer draws. A mesh only joins an earlier bucket when no
         * overlapping draw lies between them, so the visible order is kept.
         */
        fun coalesce(ops: List<(GuiGraphicsExtractor) -> Unit>): List<(GuiGraphicsExtractor) -> Unit> {
            val out = ArrayList<(GuiGraphicsExtractor) -> Unit>()
            val buckets = ArrayList<ArrayList<Mesh>?>() // null = a fixed LiveTextOp
            val fixed = ArrayList<LiveTextOp?>()
            val areas = ArrayList<ScreenRectangle>()
            for (op in ops) {
                if (op is LiveTextOp) {
                    val meshes = op.meshes
                    // Live text with no closed mesh stays in its place but only blocks later
                    // meshes where it overlaps them. With no meshes or a closed texture, it is
                    // handled like any other op.
                    if (!meshes.isNullOrEmpty() && meshes.none(Mesh::closed)) {
                        // Live text can't merge, but later meshes may still merge past it
                        // where they don't overlap it.
                        buckets.add(null); fixed.add(op)
                        areas += meshes.map { it.bounds() }.reduce(::coalesceUnion)
                        continue
                    }
                }
                val candidates: List<Mesh>? = when (op) {
                    is MeshOp -> listOf(op.mesh)
                    is BakedTextOp -> op.meshes?.takeIf { ms -> ms.none(Mesh::closed) }
                    else -> null
                }
                // Any op that isn't a mesh acts as a barrier: pending buckets are emitted first,
                // so nothing merges across it.
                if (candidates == null) { coalesceEmit(buckets, out, fixed, areas); out += op; continue }
                for (m in candidates) coalescePlace(buckets, areas, fixed, m)
            }
            coalesceEmit(buckets, out, fixed, areas)
            return out
        }

        private fun coalesceEmit(
            buckets: ArrayList<ArrayList<Mesh>?>, out: ArrayList<(GuiGraphicsExtractor) -> Unit>,
            fixed: ArrayList<LiveTextOp?>,
            areas: ArrayList<ScreenRectangle>,
        ) {
            // A bucket of one mesh is emitted as is, without copying its arrays.
            for (i in buckets.indices) out += fixed[i] ?: MeshOp(
                buckets[i]!!.let { if (it.size == 1) it[0] else Mesh.merge(it) },
            )
            buckets.clear(); fixed.clear(); areas.clear()
        }

        private fun coalesceUnion(a: ScreenRectangle, b: ScreenRectangle): ScreenRectangle {
            val l = min(a.left(), b.left()); val t = min(a.top(), b.top())
            return ScreenRectangle(l, t, max(a.right(), b.right()) - l, max(a.bottom(), b.bottom()) - t)
        }

        // Walk back to the latest compatible bucket; the first overlapping bucket that does
        // NOT join is a wall the mesh must start above.
        private fun coalescePlace(
            buckets: ArrayList<ArrayList<Mesh>?>, areas: ArrayList<ScreenRectangle>,
            fixed: ArrayList<LiveTextOp?>, m: Mesh,
        ) {
            // Buckets are scanned newest first. A compatible bucket takes the mesh at once. An
            // overlapping one that can't take it ends the scan, so the mesh opens a new bucket
            // above it.
            for (i in buckets.indices.reversed()) {
                val b = buckets[i]
                if (b != null && b[0].mergeable(m)) {
                    b += m; areas[i] = coalesceUnion(areas[i], m.bounds()); return
                }
                // The bucket's union area is a cheap first test; only when it overlaps are the
                // bucket's own meshes checked, so a gap inside the union doesn't block merging.
                if (m.overlaps(areas[i])) {
                    // Fixed entries were only added with non-empty meshes, so the double unwrap
                    // holds.
                    val existing = b ?: fixed[i]!!.meshes!!
                    if (existing.any { m.overlaps(it.bounds()) }) break
                }
            }
            buckets += arrayListOf(m)
            fixed += null
            areas += m.bounds()
        }
    }

    /** A captured stretch of recorded ops, with the bitmaps it samples and their textures at capture time. */
    private class Captured(
        val ops: List<(GuiGraphicsExtractor) -> Unit>,
        val bitmaps: List<PolyBitmap>,
        val refs: List<AbstractTextureRef>,
        val boxes: FloatArray,
    )

    /** Texture marker for glass quads. */
    private object GlassBatch

    /** Collects glyph vertices (x, y, u, v) and colors written by [bakeText]. */
    class GlyphCapture : VertexConsumer {
        var verts = FloatArray(64)
        var colors = IntArray(16)
        var n = 0

        override fun addVertex(x: Float, y: Float, z: Float): GlyphCapture {
            // verts always holds 4 floats per color slot, so both arrays double together. For
            // example, 16 colors and 64 floats grow to 32 and 128.
            if (n == colors.size) {
                colors = colors.copyOf(n * 2)
                verts = verts.copyOf(n * 8)
            }
            verts[n * 4] = x
            verts[n * 4 + 1] = y
            n++
            return this
        }

        override fun setUv(u: Float, v: Float): GlyphCapture {
            // The UV goes into the last vertex added, so it must follow addVertex. z is dropped.
            verts[n * 4 - 2] = u
            verts[n * 4 - 1] = v
            return this
        }

        override fun setColor(color: Int): GlyphCapture {
            colors[n - 1] = color
            return this
        }

        override fun setColor(r: Int, g: Int, b: Int, a: Int): GlyphCapture =
            setColor((a shl 24) or (r shl 16) or (g shl 8) or b)

        /**
         * Other vertex attributes are ignored; only position, UV and color are kept.
         */
        override fun setUv1(u: Int, v: Int): GlyphCapture = this

        override fun setUv2(u: Int, v: Int): GlyphCapture = this

        override fun setUv3(u: Float, v: Float): GlyphCapture = this

        override fun setNormal(x: Float, y: Float, z: Float): GlyphCapture = this

        override fun setLineWidth(width: Float): GlyphCapture = this
    }

    class Mesh(
        private val pipeline: RenderPipeline,
        private val textureSetup: TextureSetup,
        private val pose: Matrix3x2f,
        private val verts: FloatArray,
        internal val colors: IntArray,
        private val bounds: ScreenRectangle,
        /** Whether the built vertices may be kept for replay, see [buildVertices]. */
        private val keep: Boolean,
        private val scissor: ScreenRectangle? = null,
        /** Writes full-bright light to every vertex. */
        private val lightmap: Boolean = false,
    ) : GuiElementRenderState {
        /**
         * There is one color per vertex, so the color count is the vertex count.
         */
        val vertexCount get() = colors.size
        @JvmField
        var gpu: Any? = null
        @JvmField
        var lastDrawn = 0
        private var drawn = false
        /**
         * A mesh whose texture has been closed can't be drawn or merged.
         */
        val closed get() = textureSetup.texure0()?.isClosed == true

        val glass get() = pipeline === LiquidGlass.pipeline

        /** This mesh moved by (-[dx], -[dy]); the vertex arrays are shared. */
        fun shifted(dx: Int, dy: Int) = Mesh(
            pipeline, textureSetup,
            Matrix3x2f().translation(-dx.toFloat(), -dy.toFloat()).mul(pose),
            verts, colors, bounds.shifted(dx, dy),
            keep,
            scissor?.shifted(dx, dy),
            lightmap,
        )

        /** A copy with every vertex color faded by [alpha]. */
        fun faded(alpha: Float): Mesh {
            val premul = pipeline === RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA
            return Mesh(
                pipeline, textureSetup, pose, verts,
                IntArray(colors.size) { fadeColor(colors[it], alpha, premul) },
                bounds, keep, scissor, lightmap,
            )
        }

        /** Whether [o] can be drawn in the same draw as this mesh. */
        fun mergeable(o: Mesh) = keep && o.keep &&
            pipeline === o.pipeline && textureSetup == o.textureSetup &&
            pose == o.pose && scissor == o.scissor && lightmap == o.lightmap

        fun overlaps(b: ScreenRectangle) =
            bounds.left() < b.right() && b.left() < bounds.right() &&
                bounds.top() < b.bottom() && b.top() < bounds.bottom()

        /**
         * Once vertices have been captured, the mesh is drawn through the kept-mesh pipeline and
         * writes no vertices.
         */
        override fun pipeline() = if (gpu != null) KeptMeshes.pipeline(pipeline) else pipeline

        override fun textureSetup() =
            if (glass) LiquidGlass.setup() else textureSetup

        override fun scissorArea() = scissor

        override fun bounds() = bounds

        override fun buildVertices(consumer: VertexConsumer) {
            // Kept vertices are drawn from the captured buffer instead.
            if (gpu != null) return

            val b = consumer as? BufferBuilderAccessor
            val before = b?.`oneconfig$getVertices`() ?: 0
            for (i in colors.indices) {
                val o = i * 4
                consumer.vertex(verts[o], verts[o + 1], verts[o + 2], verts[o + 3], colors[i])
            }
            // Capture happens only from the second build on, so a mesh drawn just once never
            // captures its vertices. It also needs the builder to have grown by exactly this
            // mesh's vertex count with no elements pending, so the bytes belong to this mesh
            // alone.
            val recapture = drawn
            drawn = true
            if (keep && recapture && b != null &&
                b.`oneconfig$getVertices`() - before == colors.size &&
                b.`oneconfig$getElementsToFill`() == 0
            ) {
                // The last vertices written are exactly this mesh's; capture them for replay.
                val size = b.`oneconfig$getVertexSize`()
                val len = colors.size * size
                // The builder's pointer sits at the last vertex written, so its end is pointer +
                // size and this mesh starts len bytes before that. For example, 4 vertices of 24
                // bytes give len 96 and a start 72 bytes before the pointer.
                val ptr = b.`oneconfig$getVertexPointer`() + size - len
                KeptMeshes.capture(this, ptr, len)
            }
        }

        private fun VertexConsumer.vertex(x: Float, y: Float, u: Float, v: Float, color: Int) {
            addVertexWith2DPose(pose, x, y).setUv(u, v).setColor(color).also { if (lightmap) it.setLight(15728880) }
        }

        companion object {
            /**
             * All meshes in the list must be mergeable with the first, since only the first one's
             * pipeline, texture, pose, scissor and lightmap are kept. The bounds become the union
             * of all the bounds.
             */
            fun merge(list: List<Mesh>): Mesh {
                val first = list[0]
                val n = list.sumOf { it.colors.size }
                val verts = FloatArray(n * 4)
                val colors = IntArray(n)
                var o = 0
                var l = Int.MAX_VALUE; var t = l; var r = Int.MIN_VALUE; var b = r
                for (m in list) {
                    System.arraycopy(m.verts, 0, verts, o * 4, m.colors.size * 4)
                    System.arraycopy(m.colors, 0, colors, o, m.colors.size); o += m.colors.size
                    l = min(l, m.bounds.left()); t = min(t, m.bounds.top())
                    r = max(r, m.bounds.right()); b = max(b, m.bounds.bottom())
                }
                return Mesh(first.pipeline, first.textureSetup, first.pose, verts, colors,
                    ScreenRectangle(l, t, r - l, b - t), keep = true, scissor = first.scissor, lightmap = first.lightmap)
            }
        }
    }

    class MeshOp(val mesh: Mesh) : (GuiGraphicsExtractor) -> Unit {
        override fun invoke(g: GuiGraphicsExtractor) {
            if (mesh.glass) LiquidGlass.submit()
            g.guiRenderState.addGuiElement(mesh)
        }
    }

    class BakedTextOp(
        val meshes: List<Mesh>?, private val color: Int,
        private val draw: (GuiGraphicsExtractor, Int) -> Unit,
    ) : (GuiGraphicsExtractor) -> Unit {
        fun shifted(dx: Int, dy: Int) = BakedTextOp(
            meshes?.map { it.shifted(dx, dy) }, color,
        ) { g, c -> shiftedDraw(g, dx, dy) { draw(it, c) } }

        fun faded(alpha: Float) = BakedTextOp(
            meshes?.map { it.faded(alpha) }, alphaMul(color, alpha), draw,
        )

        override fun invoke(g: GuiGraphicsExtractor) {
            val m = meshes
            if (m != null && m.none(Mesh::closed)) {
                for (mesh in m) g.guiRenderState.addGuiElement(mesh)
                return
            }
            // Not baked, or a baked texture was closed: draw through vanilla instead.
            draw(g, color)
        }
    }

    /** Text whose color is read on every replay; baked meshes are recolored from their [base] colors. */
    class LiveTextOp(
        val meshes: List<Mesh>?,
        private val color: () -> Int,
        private val alpha: Float,
        private val base: List<IntArray>? = meshes?.map { it.colors.copyOf() },
        private val fallback: (GuiGraphicsExtractor, Int) -> Unit,
    ) : (GuiGraphicsExtractor) -> Unit {
        private var drawn: Int? = null

        fun shifted(dx: Int, dy: Int): LiveTextOp {
            return LiveTextOp(meshes?.map { it.shifted(dx, dy) }, color, alpha, base) { g, c ->
                shiftedDraw(g, dx, dy) { fallback(it, c) }
            }
        }

        // The fade goes into the alpha applied to the live color; the meshes are only copied,
        // since their colors are rewritten on every replay.
        fun faded(a: Float) = LiveTextOp(meshes?.map { it.faded(1f) }, color, alpha * a, base, fallback)

        fun changed(): Boolean {
            val c = alphaMul(color(), alpha)
            val d = drawn
            return d == null || c != d
        }

        override fun invoke(g: GuiGraphicsExtractor) {
            // drawn is set even for a transparent color, so changed() compares against the color
            // actually read.
            val c = alphaMul(color(), alpha); drawn = c
            if (c ushr 24 == 0) return
            val m = meshes
            if (m != null && m.none(Mesh::closed)) {
                // The shadow is the text color with its RGB scaled to a quarter, keeping the
                // alpha.
                val dim = ARGB.scaleRGB(c, 0.25f)
                for (k in m.indices) {
                    val cols = m[k].colors
                    for (i in cols.indices) {
                        // Colors are rebuilt from base on every replay, because the mesh colors
                        // were overwritten by the last replay.
                        val b = base!![k][i]
                        // White vertices take the text color, the rest its shadow.
                        cols[i] = if (b and 0xFFFFFF == 0xFFFFFF) c else dim
                    }
                    g.guiRenderState.addGuiElement(m[k])
                }
                return
            }
            fallback(g, c)
        }
    }

    /**
     * Re-runs [draw] through a recorder on replay and submits what it records. With a [key], the
     * previous recording is replayed while the key is unchanged and its layers are still usable.
     */
    private inner class LiveOp(
        /** The tessellator state at record time. */
        private val s: PolyTessellator.State,
        private val draw: (PolyRenderer) -> Unit,
        private val key: (() -> Int)? = null,
        override val box: ScreenRectangle? = null,
        /** Shift applied to the re-recorded ops. */
        private val dx: Int = 0,
        private val dy: Int = 0,
    ) : (GuiGraphicsExtractor) -> Unit, LiveDraw {
        /** Layers of the last recording, released when it is replaced. */
        private var held: List<LayerOp> = emptyList()

        /** The last recording, kept only when [key] is set. */
        private var drawn: List<(GuiGraphicsExtractor) -> Unit>? = null

        /** The [key] value [drawn] was recorded at. */
        private var drawnKey = 0

        /** Bitmaps [drawn] samples. */
        private var drawnBitmaps = emptySet<PolyBitmap>()

        /**
         * The fade goes into a copy of the state's alpha, so the original state is never changed.
         */
        fun faded(alpha: Float) = LiveOp(s.copy().also { it.alpha *= alpha }, draw, key, box, dx, dy)

        override fun shifted(dx: Int, dy: Int): (GuiGraphicsExtractor) -> Unit =
            LiveOp(s, draw, key, box?.shifted(dx, dy), this.dx + dx, this.dy + dy)

        override fun changed(): Boolean {
            val k = key ?: return true
            val d = drawn ?: return true
            if (k() == drawnKey) {
                if (d.none { LayerOp.stale(it) }) return false
            }
            return true
        }

        override fun invoke(g: GuiGraphicsExtractor) {
            val k = key?.invoke()
            val cached = drawn
            if (cached != null && k != null && k == drawnKey) {
                // A cached recording is replayed only while none of its layers is closed. Its
                // bitmaps are touched so they count as in use.
                if (cached.none { LayerOp.closed(it) }) {
                    BitmapTextures.touch(drawnBitmaps)
                    for (op in cached) op(g)
                    return
                }
            }
            // One recorder is shared by all LiveOps of this renderer. It gets a copy of the state
            // and is reset after each use.
            val r = liveRenderer ?: BlazeRenderer(guiScale).also { liveRenderer = it }
            r.state = s.copy()
            draw(r)
            val finished = r.finish()
            // The recorder's op list is reused, so a kept recording needs its own copy.
            val out = if (dx == 0 && dy == 0) {
                // finish returns the recorder's own list, which reset clears, so a recording that
                // is kept needs a copy.
                if (k != null) ArrayList(finished) else finished
            } else {
                finished.map { shiftOp(it, dx, dy) }
            }
            if (held.isNotEmpty()) {
                // Layers of the previous recording are released before the new recording replaces
                // it.
                for (layer in held) layer.release()
                held = emptyList()
            }
            if (out.any { it is LayerOp }) {
                held = out.filterIsInstance<LayerOp>()
            }
            for (op in out) op(g)
            if (k != null) {
                drawn = out
                drawnKey = k
                drawnBitmaps = if (r.bitmaps.isEmpty()) emptySet() else HashSet(r.bitmaps)
            }
            r.reset()
            // Glyphs added during the re-record are uploaded after the ops are submitted.
            GlyphAtlas.uploadDirty()
        }
    }
}
