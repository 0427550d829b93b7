/*
 * Gives popup glass a frosted, refracting look by drawing each glass batch with a shader that
 * samples a copy of what is already in the target framebuffer. A caller opens a pass with begin,
 * calls use once per glass batch, and closes it with end. use finds the pixel patch under the
 * batch and blits it into a snapshot texture the size of the whole target, compiles the program on
 * first need, then binds it. On the first copy of a pass, when BackdropSample.due() allows, the
 * whole target is shrunk to 8×8 and read back through a pixel pack buffer, and that result is
 * published one sampled pass later. Any failure sets a flag that is never cleared, frees the GL
 * objects, and makes later calls give up early.
 */
package org.melmevik.oneconfig.internal.ui.compose

import java.nio.ByteBuffer
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT
import org.lwjgl.opengl.GL11.GL_LINEAR
import org.lwjgl.opengl.GL11.GL_MAX_TEXTURE_SIZE
import org.lwjgl.opengl.GL11.GL_NEAREST
import org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT
import org.lwjgl.opengl.GL11.GL_PACK_ROW_LENGTH
import org.lwjgl.opengl.GL11.GL_PACK_SKIP_PIXELS
import org.lwjgl.opengl.GL11.GL_PACK_SKIP_ROWS
import org.lwjgl.opengl.GL11.GL_RGBA
import org.lwjgl.opengl.GL11.GL_RGBA8
import org.lwjgl.opengl.GL11.GL_TEXTURE_2D
import org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER
import org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER
import org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S
import org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T
import org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE
import org.lwjgl.opengl.GL11.glBindTexture
import org.lwjgl.opengl.GL11.glDeleteTextures
import org.lwjgl.opengl.GL11.glGenTextures
import org.lwjgl.opengl.GL11.glGetInteger
import org.lwjgl.opengl.GL11.glPixelStorei
import org.lwjgl.opengl.GL11.glReadPixels
import org.lwjgl.opengl.GL11.glTexImage2D
import org.lwjgl.opengl.GL11.glTexParameteri
import org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL15.glDeleteBuffers
import org.lwjgl.opengl.GL20.GL_COMPILE_STATUS
import org.lwjgl.opengl.GL20.GL_FRAGMENT_SHADER
import org.lwjgl.opengl.GL20.GL_LINK_STATUS
import org.lwjgl.opengl.GL20.GL_VERTEX_SHADER
import org.lwjgl.opengl.GL20.glAttachShader
import org.lwjgl.opengl.GL20.glBindAttribLocation
import org.lwjgl.opengl.GL20.glCompileShader
import org.lwjgl.opengl.GL20.glCreateProgram
import org.lwjgl.opengl.GL20.glCreateShader
import org.lwjgl.opengl.GL20.glDeleteProgram
import org.lwjgl.opengl.GL20.glDeleteShader
import org.lwjgl.opengl.GL20.glGetProgramInfoLog
import org.lwjgl.opengl.GL20.glGetProgrami
import org.lwjgl.opengl.GL20.glGetShaderInfoLog
import org.lwjgl.opengl.GL20.glGetShaderi
import org.lwjgl.opengl.GL20.glGetUniformLocation
import org.lwjgl.opengl.GL20.glLinkProgram
import org.lwjgl.opengl.GL20.glShaderSource
import org.lwjgl.opengl.GL20.glUniform1i
import org.lwjgl.opengl.GL20.glUniform2f
import org.lwjgl.opengl.GL20.glUseProgram
import org.lwjgl.opengl.GL21
import org.lwjgl.opengl.GL21.GL_PIXEL_PACK_BUFFER_BINDING
import org.lwjgl.opengl.GL30.GL_COLOR_ATTACHMENT0
import org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER
import org.lwjgl.opengl.GL30.GL_FRAMEBUFFER
import org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_COMPLETE
import org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER
import org.lwjgl.opengl.GL30.glBindFramebuffer
import org.lwjgl.opengl.GL30.glBlitFramebuffer
import org.lwjgl.opengl.GL30.glCheckFramebufferStatus
import org.lwjgl.opengl.GL30.glDeleteFramebuffers
import org.lwjgl.opengl.GL30.glFramebufferTexture2D
import org.lwjgl.opengl.GL30.glGenFramebuffers
import org.melmevik.oneconfig.internal.ui.themes.BackdropSample
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Backdrop glass for popups: copies the framebuffer patch under each glass batch into a full-viewport snapshot texture
 * and draws the batch with a frosted, refracting fragment shader that reads from it. The snapshot is a GPU blit; once
 * per pass it is also downsampled into a small tint sample that is read back asynchronously and published to
 * [BackdropSample].
 */
object GlGlass {
    class Key

    private val LOG: Logger = LoggerFactory.getLogger(GlGlass::class.java)

    /**
     * Linked program id; 0 until init succeeds, and use treats 0 as the cue to compile.
     */
    private var program = 0
    private var failed = false // set once the path fails — never retried
    /**
     * Uniform locations looked up once in init and set again by every successful use.
     */
    private var uScale = 0
    private var uOffset = 0
    private var uTexel = 0

    /**
     * Snapshot texture and its framebuffer; texW/texH are nonzero only once ensure has finished
     * allocating at that size, so a zero size forces reallocation.
     */
    private var texture = 0
    private var fbo = 0
    private var texW = 0
    private var texH = 0

    /**
     * -1 while no pass is open, which makes use return false.
     */
    private var target = -1
    private var targetW = 0
    private var targetH = 0
    /**
     * Set by begin and cleared by the first copy of the pass, so each pass makes at most one tint
     * sampling attempt.
     */
    private var fresh = false
    /**
     * The three tint-sample objects are created together in sample() and freed together in
     * releaseSample().
     */
    private var sampleTex = 0
    private var sampleFbo = 0
    private var samplePbo = 0
    /**
     * True once a readback has been queued into the pack buffer and not yet collected.
     */
    private var samplePending = false
    /**
     * Never cleared; once set, tint sampling stops while glass drawing carries on.
     */
    private var sampleFailed = false
    /**
     * 8 × 8 pixels × 4 bytes = 256 bytes, allocated on first collection and reused for every later
     * one.
     */
    private val sampleBytes by lazy { BufferUtils.createByteBuffer(SAMPLE * SAMPLE * 4) }

    // edge length of the downsampled tint sample
    private const val SAMPLE = 8

    /** Start a pass over framebuffer [target] of size [w]×[h]; the first copy of the pass also refreshes the tint
     *  sample. */
    fun begin(target: Int, w: Int, h: Int) {
        // Only records the pass; no GL call is made until use.
        this.target = target
        targetW = w
        targetH = h
        this.fresh = true
    }

    /**
     * Leaves every GL object alive for the next pass; only use is disabled.
     */
    fun end() {
        target = -1
    }

    /**
     * Copy the framebuffer patch under [b] and bind the glass program and snapshot texture for drawing it, using the
     * transform `ndc = pos * scale + offset` ([scaleX],[scaleY],[offsetX],[offsetY]) for both the copied rectangle and
     * the draw. Returns false when the path isn't usable.
     */
    fun use(b: GlProgram.Batch, core: Boolean, scaleX: Float, scaleY: Float, offsetX: Float, offsetY: Float): Boolean {
        // A batch with no colors has no vertices to bound, and copy would otherwise produce an
        // inverted box.
        if (target < 0 || failed || b.colors.isEmpty()) return false // not in a glass pass / no bindings
        if (targetW <= 0 || targetH <= 0) return false

        // The patch is copied before the program exists, so a failing init frees the snapshot that
        // copy just allocated.
        if (!copy(b, scaleX, scaleY, offsetX, offsetY)) return false
        if (program == 0 && !init(core)) {
            // init failed — failed is set; free the snapshot resources
            release()
            return false
        }

        glUseProgram(program)
        glUniform2f(uScale, scaleX, scaleY)
        glUniform2f(uOffset, offsetX, offsetY)
        // The snapshot matches the target size, so these factors map gl_FragCoord pixels straight
        // to texture coordinates; a 1920 px wide target gives 1/1920.
        glUniform2f(uTexel, 1f / texW, 1f / texH)
        // Binds to the active texture unit, while the sampler reads unit 0 (set in init).
        glBindTexture(GL_TEXTURE_2D, texture)
        return true
    }

    /**
     * Frees the snapshot and tint objects but keeps the program, and leaves failed and
     * sampleFailed as they are.
     */
    fun release() {
        if (fbo != 0) glDeleteFramebuffers(fbo)
        if (texture != 0) glDeleteTextures(texture)
        fbo = 0
        texture = 0
        texW = 0
        texH = 0
        releaseSample()
    }

    /**
     * Clearing samplePending stops a fresh buffer from being read as if it held a queued result;
     * the next sample() call rebuilds everything because sampleTex is 0.
     */
    private fun releaseSample() {
        if (sampleFbo != 0) glDeleteFramebuffers(sampleFbo)
        if (sampleTex != 0) glDeleteTextures(sampleTex)
        if (samplePbo != 0) glDeleteBuffers(samplePbo)
        sampleFbo = 0
        sampleTex = 0
        samplePbo = 0
        samplePending = false
    }

    private fun sample() {
        if (sampleFailed) return
        // Downsample the snapshot into a tiny texture and read it back through a pixel pack buffer, so the read does
        // not stall; the data is collected on the next call.
        val prevPbo = glGetInteger(GL_PIXEL_PACK_BUFFER_BINDING)
        // Any throw below lands in the catch, which frees whatever objects were created before the
        // error.
        try {
            // The fbo and pack buffer are created in this same block, so a nonzero sampleTex means
            // all three exist.
            if (sampleTex == 0) {
                sampleTex = glGenTextures()
                glBindTexture(GL_TEXTURE_2D, sampleTex)
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
                glTexImage2D(
                    GL_TEXTURE_2D,
                    0,
                    GL_RGBA8,
                    SAMPLE,
                    SAMPLE,
                    0,
                    GL_RGBA,
                    GL_UNSIGNED_BYTE,
                    null as ByteBuffer?,
                )
                sampleFbo = glGenFramebuffers()
                glBindFramebuffer(GL_FRAMEBUFFER, sampleFbo)
                glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, sampleTex, 0)
                // Checked once at allocation, not per blit.
                if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) {
                    throw IllegalStateException("tint sample framebuffer is incomplete")
                }
                samplePbo = GL15.glGenBuffers()
                GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, samplePbo)
                // Sized for exactly one 8×8 RGBA8 read.
                GL15.glBufferData(GL21.GL_PIXEL_PACK_BUFFER, SAMPLE * SAMPLE * 4L, GL15.GL_STREAM_READ)
            }

            // Collect the result of the previous read first, then issue this one.
            GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, samplePbo)
            // Nothing is pending on the first call after allocation, so the first publish comes
            // from the second sampled pass.
            if (samplePending) {
                val data = sampleBytes
                data.clear()
                GL15.glGetBufferSubData(GL21.GL_PIXEL_PACK_BUFFER, 0L, data)
                // Packs each pixel as opaque ARGB and drops the alpha byte; bytes 10, 20, 30
                // become 0xFF0A141E. Rows stay in bottom-up order, as glReadPixels returns them.
                val rgb = IntArray(SAMPLE * SAMPLE) { i ->
                    val o = i * 4
                    -0x1000000 or
                        ((data[o].toInt() and 0xff) shl 16) or
                        ((data[o + 1].toInt() and 0xff) shl 8) or
                        (data[o + 2].toInt() and 0xff)
                }
                BackdropSample.publish(rgb)
            }

            // Refreshes the whole snapshot, not only the glass patch, so the tint reflects the
            // full backdrop.
            glBindFramebuffer(GL_READ_FRAMEBUFFER, target)
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, fbo)
            glBlitFramebuffer(
                0,
                0,
                targetW,
                targetH,
                0,
                0,
                targetW,
                targetH,
                GL_COLOR_BUFFER_BIT,
                GL_NEAREST,
            )

            glBindFramebuffer(GL_READ_FRAMEBUFFER, fbo)
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, sampleFbo)
            // A linear blit from e.g. 1920×1080 to 8×8 interpolates between neighbouring source
            // pixels rather than averaging each 240×135 block.
            glBlitFramebuffer(0, 0, targetW, targetH, 0, 0, SAMPLE, SAMPLE, GL_COLOR_BUFFER_BIT, GL_LINEAR)
            glBindFramebuffer(GL_READ_FRAMEBUFFER, sampleFbo)
            // The caller's pack state is saved and reset so the 8 rows of 32 bytes land packed at
            // offset 0, then restored in the finally.
            val alignment = glGetInteger(GL_PACK_ALIGNMENT)
            val rowLength = glGetInteger(GL_PACK_ROW_LENGTH)
            val skipPixels = glGetInteger(GL_PACK_SKIP_PIXELS)
            val skipRows = glGetInteger(GL_PACK_SKIP_ROWS)
            glPixelStorei(GL_PACK_ALIGNMENT, 4)
            glPixelStorei(GL_PACK_ROW_LENGTH, 0)
            glPixelStorei(GL_PACK_SKIP_PIXELS, 0)
            glPixelStorei(GL_PACK_SKIP_ROWS, 0)
            try {
                // offset 0 into the bound pack buffer: returns immediately, the data is collected above next time
                glReadPixels(0, 0, SAMPLE, SAMPLE, GL_RGBA, GL_UNSIGNED_BYTE, 0L)
            } finally {
                glPixelStorei(GL_PACK_ALIGNMENT, alignment)
                glPixelStorei(GL_PACK_ROW_LENGTH, rowLength)
                glPixelStorei(GL_PACK_SKIP_PIXELS, skipPixels)
                glPixelStorei(GL_PACK_SKIP_ROWS, skipRows)
            }
            // Set only after the read has been queued; the catch clears it through releaseSample.
            samplePending = true
        } catch (t: Throwable) {
            // Failure here turns off only the tint; the snapshot and glass path stay in use.
            LOG.warn("OneConfig glass tint sampling is unavailable", t)
            sampleFailed = true
            releaseSample()
        } finally {
            // Restores the caller's pack buffer binding on success and failure alike.
            GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, prevPbo)
        }
    }

    private fun copy(
        glass: GlProgram.Batch,
        scaleX: Float,
        scaleY: Float,
        offsetX: Float,
        offsetY: Float
    ): Boolean {
        // Each color entry pairs with four floats in verts, of which only the first two (position)
        // are read here.
        val v = glass.verts
        val c = glass.colors
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = -Float.MAX_VALUE
        var bottom = -Float.MAX_VALUE
        for (i in c.indices) {
            val o = i * 4
            // Maps NDC to pixels: NDC -1 gives 0 and NDC +1 gives targetW, so with scaleX 0.001,
            // offsetX -1 and targetW 1000, a vertex at x 500 lands at pixel 250.
            val cx = (v[o] * scaleX + offsetX + 1f) * 0.5f * targetW
            val cy = (v[o + 1] * scaleY + offsetY + 1f) * 0.5f * targetH
            // Multiplies bits 8–15 by the low byte over 255: 24 and 255 give 24 px, and 24 and 128
            // give about 12.05 px.
            val radius = ((c[i] ushr 8) and 0xff) * (c[i] and 0xff) / 255f
            // The extra margin covers the frosted taps, which reach 2.5 px past the pixel; a 24 px
            // radius pads each vertex by about 29.4 px.
            val reach = radius * 1.12f + 2.5f
            left = min(left, cx - reach)
            top = min(top, cy - reach)
            right = max(right, cx + reach)
            bottom = max(bottom, cy + reach)
        }
        // Floors or ceils each edge, adds a 1 px margin and clamps to the target; a left of -3.2
        // becomes -5 and then 0.
        val x = (floor(left).toInt() - 1).coerceAtLeast(0)
        val y = (floor(top).toInt() - 1).coerceAtLeast(0)
        val w = (ceil(right).toInt() + 1).coerceAtMost(targetW) - x
        val h = (ceil(bottom).toInt() + 1).coerceAtMost(targetH) - y
        // Fails when the batch lies wholly outside the target, e.g. every right edge below 0
        // leaves w negative, and nothing is copied.
        if (w <= 0 || h <= 0) return false

        return try {
            // Sized to the whole target so shader pixel coordinates address it directly; texels
            // outside this patch hold whatever earlier copies left there.
            ensure(targetW, targetH)
            // copy only the patch under the glass
            glBindFramebuffer(GL_READ_FRAMEBUFFER, target)
            glBindFramebuffer(GL_DRAW_FRAMEBUFFER, fbo)
            glBlitFramebuffer(x, y, x + w, y + h, x, y, x + w, y + h, GL_COLOR_BUFFER_BIT, GL_NEAREST)
            // fresh is cleared before the due() check, so a pass where sampling is not due does
            // not try again on later batches.
            if (fresh) {
                fresh = false
                // sample() leaves the read and draw framebuffers rebound, which the rebind below
                // undoes.
                if (BackdropSample.due()) sample()
            }
            // rebind the target framebuffer for the draws that follow
            glBindFramebuffer(GL_FRAMEBUFFER, target)
            true
        } catch (t: Throwable) {
            LOG.warn("OneConfig backdrop glass is unavailable", t)
            // Permanent: every later use returns false at its first check.
            failed = true
            glBindFramebuffer(GL_FRAMEBUFFER, target)
            glBindTexture(GL_TEXTURE_2D, 0)
            release()
            false
        }
    }

    /**
     * Reuses the snapshot while the size holds, and reallocates storage in place when the target
     * is resized.
     */
    private fun ensure(w: Int, h: Int) {
        if (texture != 0 && texW == w && texH == h) return
        // The limit is applied only when the query returns a positive value.
        val max = glGetInteger(GL_MAX_TEXTURE_SIZE)
        if (max > 0 && (w > max || h > max)) {
            throw IllegalStateException("viewport ${w}x$h is past the max texture size ($max)")
        }
        if (texture == 0) texture = glGenTextures()
        if (fbo == 0) fbo = glGenFramebuffers()
        // The size is only committed once the (re)allocation has succeeded.
        texW = 0
        texH = 0
        glBindTexture(GL_TEXTURE_2D, texture)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, w, h, 0, GL_RGBA, GL_UNSIGNED_BYTE, null as ByteBuffer?)
        glBindFramebuffer(GL_FRAMEBUFFER, fbo)
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0)
        // Checked once at (re)allocation, not per blit.
        val status = glCheckFramebufferStatus(GL_FRAMEBUFFER)
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            throw IllegalStateException("snapshot framebuffer is incomplete (0x${Integer.toHexString(status)})")
        }
        texW = w
        texH = h
    }

    // The whole shader below the version line is the same in both profiles — only the texture-read name differs.
    private val GLASS_BODY = "\n" + """
        uniform sampler2D uTex; uniform vec2 uTexel;

        float roundedBox(vec2 p, vec2 halfSize, float radius) {
            vec2 q = abs(p) - halfSize + radius;
            return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - radius;
        }

        vec3 frosted(vec2 frag) {
            vec3 c = TEX(uTex, frag * uTexel).rgb * 0.2;
            c += TEX(uTex, (frag + vec2(2.5, 0.0)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag - vec2(2.5, 0.0)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag + vec2(0.0, 2.5)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag - vec2(0.0, 2.5)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag + vec2(1.8, 1.8)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag - vec2(1.8, 1.8)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag + vec2(1.8, -1.8)) * uTexel).rgb * 0.1;
            c += TEX(uTex, (frag - vec2(1.8, -1.8)) * uTexel).rgb * 0.1;
            return c;
        }

        vec4 glass() {
            vec2 st = vec2(dFdx(vUv.x), dFdy(vUv.y));
            vec2 size = 1.0 / max(abs(st), vec2(1e-6));
            vec2 halfSize = size * 0.5;
            vec2 p = (vUv - 0.5) * size;
            float radius = min(vColor.r * 255.0, min(halfSize.x, halfSize.y));
            float band = max(vColor.g * 255.0, 1.0);
            float strength = vColor.b;

            float d = roundedBox(p, halfSize, radius);
            float coverage = clamp(0.5 - d, 0.0, 1.0) * vColor.a;
            if (coverage <= 0.0) {
                return vec4(0.0);
            }

            vec2 e = vec2(0.5, 0.0);
            vec2 n = vec2(
                roundedBox(p + e.xy, halfSize, radius) - roundedBox(p - e.xy, halfSize, radius),
                roundedBox(p + e.yx, halfSize, radius) - roundedBox(p - e.yx, halfSize, radius)
            );
            n = n / max(length(n), 1e-4);

            float t = clamp(1.0 + d / band, 0.0, 1.0);
            float bend = 1.0 - sqrt(max(1.0 - t * t, 0.0));
            vec2 offset = n * band * strength * bend * sign(st);
            float spread = 0.12 * bend;

            vec2 frag = gl_FragCoord.xy;
            vec3 color = frosted(frag + offset);
            if (bend > 0.02) {
                color.r = frosted(frag + offset * (1.0 + spread)).r;
                color.b = frosted(frag + offset * (1.0 - spread)).b;
            }
            return vec4(color * coverage, coverage);
        }
    """.trimIndent() + "\n"

    /**
     * Core-profile fragment shader: TEX maps to texture and the result goes to fragColor. The
     * shared body rebuilds the quad's pixel size from UV derivatives, anti-aliases with a
     * rounded-box distance (coverage 0.5 - d), and bends the lookup along the edge normal inside a
     * band near the border. The nine frosted taps weigh 0.2 + 8 × 0.1 = 1.0, so flat regions keep
     * their brightness.
     */
    private val FS150 = "#version 150\n#define TEX texture\n" +
        "in vec2 vUv; in vec4 vColor;\nout vec4 fragColor;\n" + GLASS_BODY + "\nvoid main() { fragColor = glass(); }\n"

    /**
     * Legacy-profile twin of FS150, using texture2D, varyings and gl_FragColor; the shared body
     * gives premultiplied output, color times coverage with coverage as alpha.
     */
    private val FS120 = "#version 120\n#define TEX texture2D\n" +
        "varying vec2 vUv; varying vec4 vColor;\n" + GLASS_BODY + "\nvoid main() { gl_FragColor = glass(); }\n"

    /** @return false if the program failed to compile/link (never retried). */
    private fun init(core: Boolean): Boolean {
        // The vertex shader differs only in attribute and varying syntax; both apply the same ndc
        // = pos * scale + offset transform as copy().
        val p = glCreateProgram()
        val vs = glCreateShader(GL_VERTEX_SHADER)
        val fs = glCreateShader(GL_FRAGMENT_SHADER)
        try {
            compile(
                vs,
                if (core) {
                    "#version 150\n" +
                        "in vec2 aPos; in vec2 aUv; in vec4 aColor;\n" +
                        "uniform vec2 uScale; uniform vec2 uOffset;\n" +
                        "out vec2 vUv; out vec4 vColor;\n" +
                        "void main() { vUv = aUv; vColor = aColor; gl_Position = vec4(aPos * uScale + uOffset, 0.0, 1.0); }\n"
                } else {
                    "#version 120\n" +
                        "attribute vec2 aPos; attribute vec2 aUv; attribute vec4 aColor;\n" +
                        "uniform vec2 uScale; uniform vec2 uOffset;\n" +
                        "varying vec2 vUv; varying vec4 vColor;\n" +
                        "void main() { vUv = aUv; vColor = aColor; gl_Position = vec4(aPos * uScale + uOffset, 0.0, 1.0); }\n"
                },
            )
            compile(fs, if (core) FS150 else FS120)
            glAttachShader(p, vs)
            glAttachShader(p, fs)
            // bind attribute locations before linking
            glBindAttribLocation(p, 0, "aPos")
            glBindAttribLocation(p, 1, "aUv")
            glBindAttribLocation(p, 2, "aColor")
            glLinkProgram(p)
            // A link failure throws with up to 4096 characters of the info log and reaches the
            // catch like a compile error.
            if (glGetProgrami(p, GL_LINK_STATUS) == 0) throw IllegalStateException(glGetProgramInfoLog(p, 4096))
        } catch (t: Throwable) {
            LOG.warn("OneConfig backdrop glass is unavailable", t)
            // drop the ids we created
            glDeleteProgram(p)
            glDeleteShader(vs)
            glDeleteShader(fs)
            failed = true
            return false
        }
        // the linked program keeps the shaders alive; flag them for deletion
        glDeleteShader(vs)
        glDeleteShader(fs)
        uScale = glGetUniformLocation(p, "uScale")
        uOffset = glGetUniformLocation(p, "uOffset")
        uTexel = glGetUniformLocation(p, "uTexel")
        // Binding is needed so the sampler uniform below applies to this program; use binds it
        // again in any case.
        glUseProgram(p)
        glUniform1i(glGetUniformLocation(p, "uTex"), 0) // sampler always on unit 0
        // Assigned last, so any failure above leaves program at 0 and failed set instead.
        program = p
        return true
    }

    /**
     * Throws with up to 4096 characters of the compiler log; init catches it and deletes the ids.
     */
    private fun compile(shader: Int, src: String) {
        glShaderSource(shader, src)
        glCompileShader(shader)
        if (glGetShaderi(shader, GL_COMPILE_STATUS) == 0) {
            throw IllegalStateException(glGetShaderInfoLog(shader, 4096))
        }
    }
}
