package org.melmevik.oneconfig.internal.ui.hud

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.melmevik.oneconfig.api.hud.v1.HudManager

/**
 * Records the screen rectangles that vanilla renders this frame, in GUI pixels.
 *
 * The frame is bracketed by [begin] / [end], and [add] is called once per HUD element during
 * vanilla's HUD render.
 *
 * Each [end] swaps [rects] (or [sampleRects] when sampling) atomically once [supported], so changes
 * take effect within one frame. Rectangles whose center lies inside one of our own visible HUD
 * instances are dropped.
 *
 * [rects] is snapshot-state: readers recompose whenever the footprint changes.
 *
 * Pending rects are stored in a flat `FloatArray` (4 floats per rect), capped at [MAX_RECTS], so the
 * per-frame [begin]/[add]/[end] capture does not allocate per element.
 */
object VanillaHudFootprint {
    private const val MAX_RECTS = 1024

    // A vanilla element covering more than this share of the GUI area is treated as a full-screen
    // overlay rather than HUD chrome.
    private const val MAX_SCREEN_SHARE = 0.4f

    var supported = false
        private set
    private var capturing = false
    /**
     * Slot k holds left, top, right, bottom at indices k*4 to k*4+3; the buffer is reused across
     * frames.
     */
    private var pending = FloatArray(MAX_RECTS * 4)
    private var pendingCount = 0

    /** Rects published by the most recent non-sampling [end], in GUI pixels. */
    var rects: List<Rect> by mutableStateOf(emptyList())
        private set

    /** Rects published by the most recent sampling [end], in GUI pixels. */
    var sampleRects: List<Rect> by mutableStateOf(emptyList())
        private set

    private var sampling = false

    // GUI size the most recently stored rects were measured against.
    var measuredWidth: Float = 0f
        private set
    var measuredHeight: Float = 0f
        private set

    /** Starts capturing a fresh frame. Pair with one [end]. */
    @JvmStatic
    @JvmOverloads
    fun begin(sample: Boolean = false) {
        capturing = true
        sampling = sample
        pendingCount = 0
    }

    @JvmStatic
    val isCapturing: Boolean get() = capturing

    @JvmStatic
    val isSampling: Boolean get() = capturing && sampling

    /** Records one HUD element's bounds during the capture window. */
    @JvmStatic
    fun add(left: Int, top: Int, right: Int, bottom: Int) =
        add(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    /** Records one HUD element's bounds during the capture window. */
    @JvmStatic
    fun add(left: Float, top: Float, right: Float, bottom: Float) {
        // Degenerate (zero/negative-area) rects are skipped.
        if (!capturing || pendingCount >= MAX_RECTS || right <= left || bottom <= top) return
        // Set on the first accepted rect and never cleared; until then [end] publishes nothing.
        supported = true
        val i = pendingCount * 4
        pending[i] = left
        pending[i + 1] = top
        pending[i + 2] = right
        pending[i + 3] = bottom
        pendingCount++
    }

    /**
     * Ends the capture window and publishes the footprint measured against the GUI size the frame was
     * rendered at. [guiWidth] / [guiHeight] bound the area used to filter out full-screen overlays.
     */
    @JvmStatic
    fun end(guiWidth: Float, guiHeight: Float) {
        // An [end] without a matching [begin], or a second [end], does nothing.
        if (!capturing) return
        capturing = false
        // Read before clearing, because it picks which list this frame publishes to.
        val sample = sampling
        sampling = false
        if (!supported) return

        // For example, a 320x240 GUI gives 30720; a 200x160 rect (32000) is dropped as an overlay.
        val maxArea = guiWidth * guiHeight * MAX_SCREEN_SHARE

        // Bounds of our own visible HUD instances.
        val ourHuds = HudManager.activeInstances
            .filter { !it.hidden && it.renderedW > 0f && it.renderedH > 0f }
            .map { Rect(it.x, it.y, it.x + it.renderedW, it.y + it.renderedH) }

        // At most MAX_RECTS entries; [add] drops any beyond that.
        val normalized = ArrayList<Rect>(pendingCount)
        for (k in 0 until pendingCount) {
            val i = k * 4
            val raw = Rect(pending[i], pending[i + 1], pending[i + 2], pending[i + 3])
            // Skip screen overlays and any rect whose center lies inside one of our HUD elements.
            if (raw.width * raw.height > maxArea) continue
            if (ourHuds.any { it.contains(raw.center) }) continue
            normalized += raw
        }

        if (sample) {
            // Publishing only on change keeps readers from recomposing every frame; sampling
            // leaves [measuredWidth]/[measuredHeight] untouched.
            if (normalized != sampleRects) Snapshot.withMutableSnapshot { sampleRects = normalized }
            return
        }

        // Updated on every non-sampling end, even when [rects] is unchanged.
        measuredWidth = guiWidth
        measuredHeight = guiHeight
        if (normalized != rects) Snapshot.withMutableSnapshot { rects = normalized }
    }

    @JvmStatic
    fun clearSamples() {
        if (sampleRects.isNotEmpty()) Snapshot.withMutableSnapshot { sampleRects = emptyList() }
    }
}
