/*
 * Records tessellated geometry as a list of batches plus deferred live callbacks, each anchored at
 * a batch index, and turns them into OpenGL draws into a framebuffer. Geometry arrives through
 * submit, while live and mcTextLive defer drawing until replay. draw flushes the recording,
 * replays the lives on one shared inLive renderer to get segments, and drawBatches first renders
 * every Group those batches reference into an offscreen target before GlProgram draws the frame.
 * layer folds recorded ranges into faded Group composites, and mark, since and append move ranges
 * between recordings while keeping live anchors in step. Layer keeps a recording across frames and
 * may merge its batches once the recording stays stable. The shared live renderer, the Group
 * target pool, the active list and the frame counter are shared by all instances.
 */
package org.melmevik.oneconfig.internal.ui.compose

import com.mojang.blaze3d.pipeline.RenderTarget
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import org.lwjgl.opengl.GL30
import org.melmevik.compose.render.CapturingRenderer
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.PolyTessellator
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.RenderTargetFbo
import org.melmevik.oneconfig.internal.ui.TextureRenderer

/**
 * OpenGL backend for [PolyTessellator]: records batches and deferred live callbacks, and draws
 * them into a framebuffer.
 */
internal class GlRenderer private constructor(private val inLive: Boolean) : PolyTessellator(), TextureRenderer, CapturingRenderer {
    /**
     * Recorded batches in draw order; each Live's at is an index into this list, so inserting or
     * removing batches means rebasing the lives that follow.
     */
    private val batches = ArrayList<GlProgram.Batch>()
    private val lives = ArrayList<Live>()
    /**
     * Screen metrics are read once, at construction; matches() and writeStateKey compare or key on
     * them.
     */
    private val screenW = Platform.screen().viewportWidth()
    private val screenH = Platform.screen().viewportHeight()
    private val guiW = Platform.screen().guiWidth()

    /**
     * Builds a recording renderer; the inLive form is created only by segments(), which uses it
     * for replay.
     */
    constructor() : this(false)

    override fun bitmapTexture(bitmap: PolyBitmap) = GlTextures.bitmap(bitmap)

    /**
     * Flushes first so pending geometry is in batches; the mark is {batch count, live count,
     * draw-box mark}, and since, fade, layer and layerMark read these by index.
     */
    override fun mark(): Any {
        flush()
        return intArrayOf(batches.size, lives.size, drawBoxMark)
    }

    /**
     * Copies the batches and lives recorded after mark and rebases each live to the copied
     * batches, e.g. a mark at 5 batches and a live at 7 gives a captured live at 2.
     */
    override fun since(mark: Any): Any {
        flush()
        val m = mark as IntArray
        return Captured(
            batches = ArrayList(batches.subList(m[0], batches.size)),
            lives = lives.subList(m[1], lives.size).map { it.moved(it.at - m[0]) },
            boxes = drawBoxesSince(m[2]),
        )
    }

    /**
     * A capture can be reused only while every texture its batches reference is still alive
     * according to GlTextures.
     */
    override fun valid(captured: Any): Boolean = (captured as Captured).batches.all { GlTextures.alive(it.texture) }

    /**
     * Reverses since: with 10 batches already recorded, a captured live at 2 is added at 12,
     * before the captured batches are appended after them.
     */
    override fun append(captured: Any) {
        flush()
        val c = captured as Captured
        for (l in c.lives) lives.add(l.moved(l.at + batches.size))
        batches.addAll(c.batches)
        appendDrawBoxes(c.boxes)
    }

    /**
     * Adds the viewport and GUI width to the state key, so the same drawing state under other
     * screen metrics gets a different key.
     */
    override fun writeStateKey() {
        super.writeStateKey()
        keyAdd(screenW)
        keyAdd(screenH)
        keyAdd(guiW)
    }

    fun matches() = screenW == Platform.screen().viewportWidth() && screenH == Platform.screen().viewportHeight() && guiW == Platform.screen().guiWidth()

    /**
     * Clears the recording and the tessellator state; replay calls this before each uncached live,
     * so the output it keeps holds only that live's batches.
     */
    fun reset() {
        batches.clear()
        lives.clear()
        resetTessellator()
    }

    override fun submit(
        texture: Any,
        premultiplied: Boolean,
        nearest: Boolean,
        verts: FloatArray,
        colors: IntArray,
        bounds: FloatArray,
    ) {
        batches.add(GlProgram.Batch(texture, premultiplied, nearest, verts, colors))
    }

    /**
     * Compositing through layer() is offered only when the vanilla pipeline is off.
     */
    override val layered: Boolean get() = !GlHost.vanillaPipeline

    /**
     * Unlike mark, this neither flushes nor records a draw-box mark; layer reads only the two
     * counts.
     */
    override fun layerMark(): Any = intArrayOf(batches.size, lives.size)
    /**
     * Replaces everything recorded since mark with Group composites faded by alpha, and splits the
     * range at each glass batch.
     */
    override fun layer(mark: Any, alpha: Float) {
        val m = mark as IntArray
        val sub = batches.subList(m[0], batches.size)
        val subLives = lives.subList(m[1], lives.size)
        if (sub.isEmpty() && subLives.isEmpty()) return
        val out = mutableListOf<GlProgram.Batch>()
        var start = 0
        var li = 0
        // The loop runs one past the end so the last run is closed; e.g. [A, B, glass, C] gives
        // group(A, B), the faded glass, then group(C).
        for (i in 0..sub.size) {
            val glass = i < sub.size && sub[i].texture is GlGlass.Key
            if (glass || i == sub.size) {
                // Everything before a glass batch is composited as one group; the glass batch itself is only faded.
                val run = ArrayList<Live>()
                // Lives anchored at or before i join this run, rebased to its start; a live at
                // relative index 3 after a glass at 2 lands at 0 in the next run.
                while (li < subLives.size && subLives[li].at - m[0] <= i) {
                    val l = subLives[li++]
                    run += l.moved(l.at - m[0] - start)
                }
                // If grouped returns null (nothing recorded, or no pixels covered), the run's
                // batches are not carried into out.
                grouped(ArrayList(sub.subList(start, i)), run, alpha)?.let { out += it.batch }
                if (glass) out += sub[i].faded(alpha)
                start = i + 1
            }
        }
        // Clearing the subList views removes the range from the backing lists; its lives are now
        // reached only through their group's replay closure.
        sub.clear()
        subLives.clear()
        batches.addAll(out)
    }

    private fun grouped(
        run: List<GlProgram.Batch>,
        runLives: List<Live>,
        alpha: Float,
    ): Group? {
        if (run.isEmpty() && runLives.isEmpty()) return null
        // The live closure stores each live's memo stamp after replaying it, and changed compares
        // the current key() with it, so the group re-renders when a keyed live's key moves.
        val keys = IntArray(runLives.size)
        val live: (() -> List<GlProgram.Segment>)? = if (runLives.isEmpty()) null else ({
            segments(runLives).also {
                for (i in runLives.indices) keys[i] = runLives[i].stamp
            }
        })
        return Group.of(run, live, { runLives.indices.any { runLives[it].changed(keys[it]) } }, liveBox(runLives), alpha, screenW, screenH)
    }

    // Union of the lives' boxes; null when any live has no box.
    private fun liveBox(lives: List<Live>): FloatArray? {
        if (lives.isEmpty()) return null
        val out = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        for (l in lives) {
            // A single live without a box makes the union unknown, so Group.of falls back to the
            // full screen.
            val b = l.box ?: return null
            out[0] = min(out[0], b[0])
            out[1] = min(out[1], b[1])
            out[2] = max(out[2], b[2])
            out[3] = max(out[3], b[3])
        }
        return out
    }

    /**
     * Fades in place: batches through faded, lives through a state copy with alpha multiplied. The
     * rebuilt Live gets a new Memo, so any cached replay is dropped. Always returns true.
     */
    override fun fade(mark: Any, alpha: Float): Boolean {
        val m = mark as IntArray
        for (i in m[0] until batches.size) batches[i] = batches[i].faded(alpha)
        for (i in m[1] until lives.size) {
            val l = lives[i]
            lives[i] = Live(l.at, l.state.copy().also { it.alpha *= alpha }, l.draw, l.key, l.box)
        }
        return true
    }

    /**
     * During replay (inLive) the callback runs at once. Otherwise it is deferred with a state
     * snapshot and anchored after the batches flushed so far, and touchAll marks the whole area
     * because the extent is unknown.
     */
    fun live(draw: (PolyRenderer) -> Unit) {
        if (inLive) {
            draw(this)
            return
        }
        flush()
        beginDraw()
        touchAll()
        lives += Live(batches.size, state.copy(), draw)
    }

    /**
     * Like live(draw), but with a cache key and a screen-space box, so touch and Group.of can work
     * with a bounded area.
     */
    fun live(x: Float, y: Float, w: Float, h: Float, key: () -> Int, draw: (PolyRenderer) -> Unit) {
        if (inLive) {
            draw(this)
            return
        }
        flush()
        beginDraw()
        val s = state
        // Screen-space bounds of the transformed rectangle; the draw itself is deferred until replay.
        val px = floatArrayOf(x * s.sx + s.tx, (x + w) * s.sx + s.tx, (x + w) * s.sx + s.tx, x * s.sx + s.tx)
        val py = floatArrayOf(y * s.sy + s.ty, y * s.sy + s.ty, (y + h) * s.sy + s.ty, (y + h) * s.sy + s.ty)
        // rot is a 2x3 affine transform applied after scale and translate: entries 0-3 are the
        // matrix and 4-5 the offset. Example without rotation: sx=2, tx=10, x=5, w=20 gives x from
        // 20 to 50.
        val m = s.rot
        val box = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        for (i in 0..3) {
            val ox = if (m == null) px[i] else m[0] * px[i] + m[1] * py[i] + m[4]
            val oy = if (m == null) py[i] else m[2] * px[i] + m[3] * py[i] + m[5]
            box[0] = min(box[0], ox)
            box[1] = min(box[1], oy)
            box[2] = max(box[2], ox)
            box[3] = max(box[3], oy)
        }
        touch(box[0], box[1], box[2], box[3])
        lives += Live(batches.size, s.copy(), draw, key, box)
    }

    override fun mcTextLive(text: String, x: Float, y: Float, color: () -> Int, shadow: Boolean, scale: Float) {
        // Text without formatting codes is tessellated once in white; the live callback recolours the
        // baked quads on each replay, with non-white (shadow) vertices at a quarter of the colour.
        if (inLive || text.contains('§')) {
            super.mcTextLive(text, x, y, color, shadow, scale)
            return
        }
        flush()
        val start = batches.size
        mcText(text, x, y, 0xFFFFFFFF.toInt(), shadow, scale)
        flush()
        // Nothing was tessellated (e.g. empty text), so no live is added.
        if (batches.size == start) return
        val baked = ArrayList(batches.subList(start, batches.size))
        // The white quads are taken out of the recording; only the live callback adds them back.
        batches.subList(start, batches.size).clear()
        // base keeps the white-tessellated colours, so each replay recolours from the original
        // rather than from the previous replay's colours.
        val base = baked.map { it.colors.copyOf() }
        val box = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        // verts hold x, y, u, v per vertex and colors one entry per vertex, which gives the stride
        // of 4.
        for (b in baked) repeat(b.colors.size) { i ->
            val vx = b.verts[i * 4]
            val vy = b.verts[i * 4 + 1]
            box[0] = min(box[0], vx)
            box[1] = min(box[1], vy)
            box[2] = max(box[2], vx)
            box[3] = max(box[3], vy)
        }
        lives += Live(batches.size, state.copy(), { r ->
            val alpha = (r as GlRenderer).state.alpha
            val c = mulAlpha(color(), alpha)
            // When the alpha byte is zero, nothing is emitted for this replay.
            if (c ushr 24 != 0) {
                // The shadow keeps the alpha byte and quarters each RGB channel; masking with
                // FCFCFC stops bits from spilling into the next channel, e.g. 0xFF8040C0 gives
                // 0xFF201030.
                val sc = (c and 0xFFFFFF.inv()) or ((c and 0xFCFCFC) ushr 2)
                for (k in baked.indices) {
                    val dst = baked[k].colors
                    val src = base[k]
                    // Vertices whose base RGB is pure white take the main colour; every other
                    // vertex takes the shadow colour.
                    repeat(dst.size) { i -> dst[i] = if (src[i] and 0xFFFFFF == 0xFFFFFF) c else sc }
                }
                // The same baked batch objects are appended on every replay, with their colour
                // arrays overwritten in place.
                r.batches.addAll(baked)
            }
        }, color, box)
    }

    override fun texture(target: RenderTarget, x: Float, y: Float, w: Float, h: Float, u0: Float, v0: Float, u1: Float, v1: Float, alpha: Float) {
        beginDraw()
        // The combined alpha becomes one byte and is copied into all four colour channels, e.g.
        // 0.5 at full state alpha gives 128, so 0x80808080.
        val a = (alpha * state.alpha * 255f).roundToInt().coerceIn(0, 255)
        if (a == 0) return
        begin(GlTextures.external(RenderTargetFbo.getColorTexId(target)), true)
        val x0 = x * state.sx + state.tx
        val y0 = y * state.sy + state.ty
        quadPx(x0, y0, x0 + w * state.sx, y0 + h * state.sy, u0, v0, u1, v1, (a shl 24) or (a shl 16) or (a shl 8) or a)
    }

    /** Draws a glass quad; alpha, radius, band and refraction are packed into its vertex colour. */
    override fun backdropGlass(x: Float, y: Float, w: Float, h: Float, radius: Float, band: Float, refraction: Float, alpha: Float) {
        beginDraw()
        // Glass needs the non-vanilla pipeline and a transform without rotation; otherwise nothing
        // is drawn.
        if (GlHost.vanillaPipeline) return
        val s = state
        if (s.rot != null) return
        val a = (alpha * s.alpha * 255f).roundToInt().coerceIn(0, 255)
        if (a == 0) return
        // min and max keep the rectangle ordered when the scale is negative.
        val x0 = min(x * s.sx + s.tx, (x + w) * s.sx + s.tx)
        val x1 = max(x * s.sx + s.tx, (x + w) * s.sx + s.tx)
        val y0 = min(y * s.sy + s.ty, (y + h) * s.sy + s.ty)
        val y1 = max(y * s.sy + s.ty, (y + h) * s.sy + s.ty)
        if (x1 <= x0 || y1 <= y0) return
        // Radius and band scale by the mean absolute scale, e.g. sx=sy=2 turns band 3 into 6 px
        // and radius 4 into 8 px; both are clamped to one byte.
        val scale = (abs(s.sx) + abs(s.sy)) / 2f
        val bandPx = (band * scale).coerceIn(1f, 255f).roundToInt()
        val r = (radius * scale).roundToInt().coerceIn(0, 255)
        begin(GlGlass.Key(), false)
        // The packed colour holds alpha in the top byte, then radius, then band, then refraction
        // scaled to 0-255 (0.5 gives 128).
        quadPx(x0, y0, x1, y1, 0f, 0f, 1f, 1f, (a shl 24) or (r shl 16) or (bandPx shl 8) or refraction.coerceIn(0f, 1f).times(255f).roundToInt())
        // Glass always ends its batch so it stays a batch of its own.
        flush()
    }

    /**
     * Returns no backdrop when there is no blur texture or the host says it is not fresh.
     */
    override fun backdropSource(): BackdropSource? {
        val id = GlBlur.backdropTexture
        return if (id == 0 || !GlHost.backdropFresh) null
        else BackdropSource(GlTextures.external(id), GlBlur.backdropWidth, GlBlur.backdropHeight, false)
    }

    /**
     * Flushes, replays every live into segments, then draws batches and segments into fbo on the
     * non-arena path.
     */
    fun draw(fbo: Int, w: Int, h: Int, topDown: Boolean, clear: Boolean, kept: Boolean = false) {
        flush()
        val segments = segments(lives)
        drawBatches(fbo, w, h, topDown, clear, batches, segments, kept, arena = false)
    }

    /** A deferred draw anchored at batch index [at]; keyed lives cache their replayed batches. */
    private class Live(val at: Int, val state: PolyTessellator.State, val draw: (PolyRenderer) -> Unit, val key: (() -> Int)? = null, val box: FloatArray? = null, private val memo: Memo = Memo()) {
        /**
         * Every moved copy of a live shares this Memo, so rebasing in since, append, layer or
         * coalesce keeps the cached replay.
         */
        class Memo { var key = 0; var out: List<GlProgram.Batch>? = null }
        val stamp get() = memo.key
        fun moved(at: Int) = Live(at, state, draw, key, box, memo)
        /**
         * An unkeyed live always counts as changed; a keyed one counts as changed when no replay
         * is cached or key() differs from since.
         */
        fun changed(since: Int): Boolean {
            val k = key ?: return true
            return memo.out == null || k() != since
        }
        /**
         * Returns the cached batches when key() still equals the stored key and all their textures
         * are alive; otherwise it stores the new key and drops the cache so the caller replays.
         */
        fun cached(): List<GlProgram.Batch>? {
            val k = key ?: return null
            val v = k()
            val out = memo.out
            if (out != null && v == memo.key && out.all { GlTextures.alive(it.texture) }) return out
            memo.key = v
            memo.out = null
            return null
        }
        /**
         * Only keyed lives keep their output.
         */
        fun keep(out: List<GlProgram.Batch>) { if (key != null) memo.out = out }
    }

    /**
     * Gives Layer a way to flush a renderer before it reads the batches and lives lists.
     */
    private fun flushPending() {
        flush()
    }

    // Replays each live into this renderer, reusing the cached batches of unchanged keyed lives.
    private fun replay(lives: List<Live>): List<GlProgram.Segment> {
        return lives.map { l ->
            val cached = l.cached() ?: run {
                // Runs on the shared inLive renderer: reset clears the previous live's output, and
                // state is restored from the snapshot taken when the live was recorded.
                reset()
                state = l.state.copy()
                l.draw(this)
                flush()
                // A copy is needed because the next live's reset clears batches.
                ArrayList(batches).also(l::keep)
            }
            GlProgram.Segment(l.at, cached)
        }
    }

    private companion object {
        /**
         * Number of consecutive identical takes after which a coalescing Layer merges batches.
         */
        private const val COALESCE_FRAMES = 60
        private var liveRenderer: GlRenderer? = null

        // Lives are replayed on one shared renderer, created on first use and again whenever the viewport or GUI width changes.
        fun segments(lives: List<Live>) = if (lives.isEmpty()) emptyList() else (liveRenderer?.takeIf { it.matches() } ?: GlRenderer(true).also { liveRenderer = it }).replay(lives)

        /**
         * Renders the groups referenced by [batches] and [segments], then draws both into [fbo].
         * [arena] selects the arena draw path.
         */
        fun drawBatches(
            fbo: Int, w: Int, h: Int, topDown: Boolean, clear: Boolean,
            batches: List<GlProgram.Batch>, segments: List<GlProgram.Segment>,
            kept: Boolean, arena: Boolean,
        ) {
            val list = ArrayList<Group>()
            // Groups reached through plain batches render with a null list and keep their targets
            // between frames; groups inside live segments are added to list.
            Group.prepare(batches, null, list)
            for (s in segments) Group.prepare(s.batches, list, list)
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo)
            GL11.glViewport(0, 0, w, h)
            GL11.glDisable(GL11.GL_SCISSOR_TEST)
            // Clears to transparent black with every channel writable.
            if (clear) {
                GL11.glColorMask(true, true, true, true)
                GL11.glClearColor(0f, 0f, 0f, 0f)
                GL11.glClear(GL11.GL_COLOR_BUFFER_BIT)
            }
            if (batches.isNotEmpty() || segments.isNotEmpty()) {
                if (arena) GlProgram.drawArena(batches, w, h, topDown, segments)
                else GlProgram.draw(batches, w, h, topDown, segments, kept, fbo = fbo)
            }
            // Groups found through segments give their targets back to the pool; then both frame
            // counters advance once for each drawBatches call.
            list.forEach(Group::release)
            Group.endFrame()
            GlTextures.endFrame()
        }
    }

    private class Captured(val batches: List<GlProgram.Batch>, val lives: List<Live>, val boxes: FloatArray)

    /**
     * An offscreen composite of batches (and optional live segments), drawn back as one faded quad.
     */
    class Group private constructor(
        private val batches: List<GlProgram.Batch>,
        private val live: (() -> List<GlProgram.Segment>)?,
        private val changed: () -> Boolean,
        alpha: Float,
        private val x: Int,
        private val y: Int,
        private val w: Int,
        private val h: Int,
    ) {
        // Composite quad over the group's extent; the alpha byte is replicated into every channel.
        val batch = GlProgram.Batch(this, true, true, floatArrayOf(x.toFloat(), y.toFloat(), 0f, 0f, x.toFloat(), (y + h).toFloat(), 0f, 1f, (x + w).toFloat(), (y + h).toFloat(), 1f, 1f, (x + w).toFloat(), y.toFloat(), 1f, 0f),
            IntArray(4) { ((alpha * 255f).roundToInt().coerceIn(0, 255).toUInt() * 0x01010101u).toInt() })

        /**
         * Entry 1 of the target is the texture id; it reads 0 before the first render.
         */
        val tex get() = target?.get(1) ?: 0

        /**
         * Stale when live content has changed or any nested group is stale; && binds tighter than
         * ||.
         */
        private fun stale(): Boolean {
            return live != null && changed() || batches.any { (it.texture as? Group)?.stale() == true }
        }

        /**
         * Layout is {fbo, texture, width, height}, and the target may be larger than w by h.
         */
        private var target: IntArray? = null
        private var rendered = false
        private var lastUsed = 0L

        // Renders the group into its offscreen target unless the previous result is still valid.
        private fun render(composite: GlProgram.Batch, list: ArrayList<Group>?, sink: ArrayList<Group>) {
            // Recording the frame keeps endFrame from releasing this group.
            lastUsed = frame
            list?.add(this)
            // Reuses the previous pixels when the group has rendered, still has a target and is
            // not stale.
            if (rendered && target != null && !stale()) return
            // Nested groups render first, because drawing this group samples their textures.
            prepare(batches, list, sink)
            val segs = live?.invoke() ?: emptyList()
            for (s in segs) prepare(s.batches, sink, sink)
            // Keeps the current target if it is large enough; otherwise takes a new one and
            // recycles the old one, or registers this group in active on its first allocation.
            val t = target.let { t ->
                if (t != null && t[2] >= w && t[3] >= h) t else acquire(w, h).also { n ->
                    target?.let(::recycle) ?: active.add(this)
                    target = n
                }
            }
            // Only the w by h corner of the target is used, e.g. w=300 on a 512-wide target gives
            // u1 of about 0.586.
            val u1 = w.toFloat() / t[2]
            val v1 = h.toFloat() / t[3]
            val v = composite.verts
            // With the x, y, u, v layout, indices 7, 10, 11 and 14 are the far v and u of vertices
            // 1 to 3; invalidate tells GlProgram the vertex data changed.
            if (v[10] != u1 || v[11] != v1) {
                v[7] = v1
                v[10] = u1
                v[11] = v1
                v[14] = u1
                GlProgram.invalidate(composite)
            }
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, t[0])
            GL11.glViewport(0, 0, t[2], t[3])
            GL11.glDisable(GL11.GL_SCISSOR_TEST)
            GL11.glColorMask(true, true, true, true)
            GL11.glClearColor(0f, 0f, 0f, 0f)
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT)
            // The group's x and y are passed with the target size; the composite quad then maps
            // the w by h corner back to x, y on screen.
            if (batches.isNotEmpty() || segs.isNotEmpty()) GlProgram.draw(batches, t[2], t[3], true, segs, false, x.toFloat(), y.toFloat())
            rendered = true
        }

        /**
         * Returns the target to the pool and forces a fresh render the next time the group is
         * used.
         */
        fun release() {
            active.remove(this)
            target?.let(::recycle)
            target = null
            rendered = false
        }

        companion object {
            // Frame counter used to release groups that went unused.
            private var frame = 0L
            private const val RELEASE_FRAMES = 8

            /** `null` when the group covers no pixels. */
            fun of(
                batches: List<GlProgram.Batch>,
                live: (() -> List<GlProgram.Segment>)?,
                changed: () -> Boolean,
                box: FloatArray?,
                alpha: Float,
                screenW: Int,
                screenH: Int,
            ): Group? {
                // These defaults cover the full screen and apply when there are lives but no box.
                var l = 0
                var t = 0
                var r = screenW
                var b = screenH
                // With a box, or with no lives, the extent is the union of the box and every batch
                // vertex.
                if (live == null || box != null) {
                    var x0 = box?.get(0) ?: Float.MAX_VALUE
                    var y0 = box?.get(1) ?: Float.MAX_VALUE
                    var x1 = box?.get(2) ?: -Float.MAX_VALUE
                    var y1 = box?.get(3) ?: -Float.MAX_VALUE
                    for (b2 in batches) repeat(b2.colors.size) { i ->
                        val vx = b2.verts[i * 4]
                        val vy = b2.verts[i * 4 + 1]
                        x0 = min(x0, vx)
                        y0 = min(y0, vy)
                        x1 = max(x1, vx)
                        y1 = max(y1, vy)
                    }
                    // x0 > x1 means nothing contributed: there was no box and there were no
                    // vertices.
                    if (x0 > x1) return null
                    // The extent is rounded outward and clamped to the screen, e.g. x from 10.4 to
                    // 99.2 gives l=10, r=100, a width of 90.
                    l = max(kotlin.math.floor(x0.toDouble()).toInt(), 0)
                    t = max(kotlin.math.floor(y0.toDouble()).toInt(), 0)
                    r = min(kotlin.math.ceil(x1.toDouble()).toInt(), screenW)
                    b = min(kotlin.math.ceil(y1.toDouble()).toInt(), screenH)
                }
                if (r <= l || b <= t) return null
                return Group(batches, live, changed, alpha, l, t, r - l, b - t)
            }

            /** Renders every group that [batches] reference as their texture. */
            fun prepare(batches: List<GlProgram.Batch>, list: ArrayList<Group>?, sink: ArrayList<Group>) {
                for (b in batches) (b.texture as? Group)?.render(b, list, sink)
            }

            /**
             * Releases groups unused for more than RELEASE_FRAMES frames; filter builds a new list
             * first, so release can remove from active during the loop.
             */
            fun endFrame() {
                frame++
                active.filter { frame - it.lastUsed > RELEASE_FRAMES }.forEach(Group::release)
            }

            // Released targets ({fbo, texture, width, height}) are pooled; beyond MAX_POOLED they are deleted.
            private const val MAX_POOLED = 4
            private val pool = ArrayList<IntArray>()
            private val active = ArrayList<Group>()

            /**
             * The pool holds at most MAX_POOLED targets; any target beyond that has its GL objects
             * deleted.
             */
            private fun recycle(t: IntArray) {
                if (pool.size < MAX_POOLED) pool.add(t) else delete(t)
            }

            // Prefers the smallest pooled target that fits; otherwise resizes a pooled one or creates a new one.
            private fun acquire(w: Int, h: Int): IntArray {
                // The smallest area that fits wins, e.g. with 512x512 and 256x128 pooled, a
                // 200x100 request takes 256x128.
                val fit = pool.filter { it[2] >= w && it[3] >= h }.minByOrNull { it[2] * it[3] }
                if (fit != null) {
                    pool.remove(fit)
                    return fit
                }
                // When nothing fits, the last pooled target is resized rather than creating new GL
                // objects.
                val t = pool.removeLastOrNull() ?: intArrayOf(GL30.glGenFramebuffers(), GL11.glGenTextures(), 0, 0)
                // The size comes from layerTargetSize and can exceed the request; t[2] and t[3]
                // record what was allocated, and fit checks and UVs use them.
                t[2] = PolyTessellator.layerTargetSize(0, w)
                t[3] = PolyTessellator.layerTargetSize(0, h)
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, t[1])
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST)
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST)
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE)
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE)
                // Storage is reallocated with no data, so its contents are undefined until render
                // clears it.
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, t[2], t[3], 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null as ByteBuffer?)
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, t[0])
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, t[1], 0)
                return t
            }

            private fun delete(t: IntArray) {
                GL30.glDeleteFramebuffers(t[0])
                GL11.glDeleteTextures(t[1])
            }
        }
    }

    /**
     * A retained copy of a renderer's recording. With `coalesce`, a recording that stays unchanged
     * for COALESCE_FRAMES frames has its adjacent compatible batches merged.
     */
    class Layer(private val coalesce: Boolean = false) {
        /**
         * draw reads batches and lives, while raw and rawLives hold the last recording exactly as
         * taken.
         */
        private var batches: List<GlProgram.Batch> = emptyList()
        private var lives: List<Live> = emptyList()
        private var raw: List<GlProgram.Batch> = emptyList()
        private var rawLives: List<Live> = emptyList()
        /**
         * Counts consecutive identical takes.
         */
        private var stable = 0

        /**
         * Copies the renderer's lists; comparison is by identity, so a new recording with equal
         * content still counts as changed.
         */
        fun take(renderer: GlRenderer) {
            renderer.flushPending()
            val next = renderer.batches
            val nextLives = renderer.lives
            // An identical recording keeps the current (possibly coalesced) lists.
            if (coalesce && same(next, raw) && sameLives(nextLives, rawLives)) {
                idle()
                return
            }
            raw = ArrayList(next)
            rawLives = ArrayList(nextLives)
            batches = raw
            lives = rawLives
            stable = 0
        }

        /**
         * Coalesces once, on exactly the COALESCE_FRAMES-th identical take.
         */
        private fun idle() {
            if (++stable == COALESCE_FRAMES) coalesce()
            // Coalesced batches that reference a dead texture fall back to the raw recording.
            if (batches !== raw && batches.any { !GlTextures.alive(it.texture) }) {
                batches = raw
                lives = rawLives
            }
        }

        private fun same(a: List<GlProgram.Batch>, b: List<GlProgram.Batch>) =
            a.size == b.size && a.indices.all { a[it] === b[it] }

        /**
         * Lives match when their anchors match and their state and draw are the same objects.
         */
        private fun sameLives(a: List<Live>, b: List<Live>) =
            a.size == b.size && a.indices.all { a[it].at == b[it].at && a[it].state === b[it].state && a[it].draw === b[it].draw }

        // Merges runs of consecutive batches with the same key; lives are re-anchored to the merged positions.
        private fun coalesce() {
            val out = ArrayList<GlProgram.Batch>()
            val outLives = ArrayList<Live>()
            val run = ArrayList<GlProgram.Batch>()
            var li = 0
            fun emit() {
                if (run.size == 1) out += run[0]
                else if (run.isNotEmpty()) out += GlProgram.Batch.merge(run)
                run.clear()
            }
            // The loop runs one past the end so that lives anchored after the last batch are
            // placed.
            for (i in 0..raw.size) {
                // A live anchor ends the current run so no merged batch spans it; e.g. [A, B, C]
                // with one key and a live at 1 gives [A, merge(B, C)], and the live stays at 1.
                if (li < rawLives.size && rawLives[li].at == i) emit()
                while (li < rawLives.size && rawLives[li].at == i) outLives += rawLives[li++].moved(out.size)
                if (i == raw.size) break
                val b = raw[i]
                if (run.isNotEmpty() && !run[0].sameKey(b)) emit()
                run += b
            }
            emit()
            // Equal counts mean no run was merged.
            if (out.size == raw.size) return // nothing merged
            batches = out
            lives = outLives
        }

        companion object {
            /** Draws [layers] in order as one frame. */
            fun draw(fbo: Int, w: Int, h: Int, topDown: Boolean, clear: Boolean, vararg layers: Layer) {
                // Concatenates the layers in order; each layer's lives shift by the batches
                // already collected, e.g. a live at 0 in the second layer after 12 batches lands
                // at 12.
                val all = ArrayList<GlProgram.Batch>()
                val allLives = ArrayList<Live>()
                for (layer in layers) {
                    for (l in layer.lives) allLives += l.moved(l.at + all.size)
                    all += layer.batches
                }
                drawBatches(fbo, w, h, topDown, clear, all, segments(allLives), false, arena = true)
            }
        }
    }
}
