package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.internal.ui.components.AnimationsMotionScale
import kotlin.math.abs
import kotlin.math.exp

internal object GlassTintColor {

    private const val FILL_DARK = 0.30f
    private const val FILL_LIGHT = 0.36f
    private const val RIM_MIX = 0.55f

    private const val LIGHT_MIX = 0.30f

    // Biome saturation math.
    private const val BIOME_SATURATION_GAIN = 1.6f
    private const val BIOME_SATURATION_LIFT = 0.10f
    private const val BIOME_MAX_SATURATION = 0.85f
    private const val BIOME_MIN_VALUE = 0.65f
    private const val BIOME_COLORFUL_FROM = 0.05f
    private const val BIOME_COLORFUL_TO = 0.25f

    /** How often the live world colour is sampled, in ms. */
    private const val SAMPLE_POLL_MS = 250L

    // Exponential ease rate (1/s). Higher = snappier.
    private const val FOLLOW_RATE = 5f

    // "Close enough" threshold (per RGB channel and amount) before we stop ticking.
    private const val SETTLED = 0.002f

    /**
     * A resolved colour the chrome is currently following: the [color] to tint toward and the
     * [amount] of it to blend in (0 = none, 1 = fully).
     */
    private data class Target(val color: Color, val amount: Float)

    /** No tint at all. */
    private val Clear = Target(Color.White, 0f)

    /**
     * Hidden on a platform that can't blur, so the tint can't read as a colour wash sitting over
     * nothing. Computed once.
     */
    private val glassSupported: Boolean by lazy {
        /**
         * Any failure while querying the screen counts as no blur support.
         */
        runCatching { Platform.screen().supportsBackdropGlass() }.getOrDefault(false)
    }

    /**
     * The latest live-biome target, written by the sampling loop. Snapshot state so readers
     * follow each new sample.
     */
    private var biome by mutableStateOf(Clear)

    /** Count of biome samples taken since biome mode was last wanted; -1 before the first. */
    private var biomeVersion: Int = -1

    /** The flat theme accent pinned to full strength, read by [stainedTarget]. */
    private var stained = Target(Color.White, 1f)

    // Displayed (eased) values, advanced by the loop.
    private var shownColor by mutableStateOf(Color.White)
    private var shownAmount by mutableFloatStateOf(0f)

    /** How many [Drive] callers are alive, counted through Compose disposal. */
    private var drivers by mutableIntStateOf(0)

    /** The [Drive] call that runs the loops. Snapshot state so callers recompose when
     * ownership moves. */
    private var owner: Any? by mutableStateOf(null)

    /** The tint fill for chrome glass surfaces, its alpha scaled by the current amount. */
    val fill: Color
        get() {
            val a = currentAmount()
            if (a <= 0f) return Color.Transparent
            // With no active theme, this falls back to the dark fill strength.
            val light = ThemeRegistry.activeTheme?.isLight == true
            val strength = if (light) FILL_LIGHT else FILL_DARK
            return currentColor().copy(alpha = a * strength)
        }

    /** RGB the rim pulse mixes toward: the border colour for a custom theme, white otherwise. */
    val rimRgb: Int
        get() {
            val base = rimBase()
            return mixRgb(base, RIM_MIX)
        }

    /** White mixed toward the current tint. */
    val lightRgb: Int
        get() = mixRgb(Color.White, LIGHT_MIX)

    /**
     * Runs the sampling and easing loops. Only the first live caller owns them; every caller
     * counts as a driver while it is in the composition.
     */
    @Composable
    fun Drive() {
        val token = remember { Any() }
        DisposableEffect(token) {
            drivers++
            onDispose {
                drivers--
                if (owner === token) owner = null
            }
        }
        SideEffect {
            // This runs only after a successful composition, so a caller that fails to compose
            // never claims ownership. When the owner is disposed, owner goes back to null and the
            // next recomposing driver takes over.
            if (owner == null) owner = token
        }
        // Callers that don't own the loops stop here. The first caller only starts the loops on
        // the recomposition caused by its own owner write in the SideEffect.
        if (owner !== token) return

        // Sampling loop: refreshes the live-biome target while biome mode wants it.
        LaunchedEffect(Unit) {
            while (true) {
                if (wantsBiome()) {
                    biome = dominant(Platform.screen().sampleBackdrop())
                    biomeVersion++
                } else if (biomeVersion != -1) {
                    biome = Clear
                    biomeVersion = -1
                }
                delay(SAMPLE_POLL_MS)
            }
        }

        // Easing loop: ticks once per frame until the shown values catch the target.
        LaunchedEffect(Unit) {
            var last = -1L
            while (true) {
                if (settled(target())) {
                    last = -1L
                    // Suspends until the target or the shown values move away from each other.
                    // Resetting last means the first frame after waking gets dt = 0 instead of the
                    // whole idle gap.
                    snapshotFlow { settled(target()) }.first { !it }
                    continue
                }
                withFrameNanos { now ->
                    val dt = if (last < 0L) 0f else (now - last) / 1_000_000_000f
                    last = now
                    step(target(), dt)
                }
            }
        }
    }

    private fun rimBase(): Color {
        val theme = ThemeRegistry.activeTheme ?: return Color.White
        return if (isCustom(theme)) theme.borderColor.copy(alpha = 1f) else Color.White
    }

    private fun mixRgb(base: Color, mix: Float): Int {
        val a = currentAmount()
        // The mask drops alpha and returns 0xRRGGBB.
        if (a <= 0f) return base.toArgb() and 0xFFFFFF
        val mixed = lerp(base, currentColor(), mix * a)
        return mixed.toArgb() and 0xFFFFFF
    }

    /**
     * With no drivers alive, nothing advances the eased values, so readers get the target directly
     * instead of a frozen shownAmount or shownColor.
     */
    private fun currentAmount(): Float = if (drivers > 0) shownAmount else target().amount
    private fun currentColor(): Color = if (drivers > 0) shownColor else target().color

    /**
     * Whether the live-biome tint wants the renderer to run: the mode is biome, a liquid theme
     * is active, the platform can blur, and reduced transparency is off.
     */
    private fun wantsBiome(): Boolean =
        GlassTint.mode == 2 // biome
            && ThemeRegistry.activeTheme?.liquidGlass == true
            && glassSupported
            && !ReduceTransparency.enabled

    /** The colour the chrome should currently be tinted toward, mode- and state-gated. */
    private fun target(): Target {
        val theme = ThemeRegistry.activeTheme ?: return Clear
        if (!theme.liquidGlass) return Clear
        return when (GlassTint.mode) {
            1 -> stainedTarget() // stained
            2 -> if (glassSupported) biome else Clear // biome
            else -> Clear
        }
    }

    private fun stainedTarget(): Target {
        val flat = accent.copy(alpha = 1f)
        // The target is rebuilt only when the accent changes, so repeated reads return the same
        // instance.
        if (stained.color != flat) stained = Target(flat, 1f)
        return stained
    }

    /** True once the eased value has caught the target, so the loop can stop ticking. */
    private fun settled(t: Target): Boolean {
        if (abs(shownAmount - t.amount) >= SETTLED) return false
        // At zero amount the colour is invisible, so only the amount has to match.
        if (t.amount <= 0f) return true
        return closeTo(shownColor, t.color)
    }

    private fun closeTo(a: Color, b: Color): Boolean =
        abs(a.red - b.red) < SETTLED && abs(a.green - b.green) < SETTLED && abs(a.blue - b.blue) < SETTLED

    /** Advance the eased values one step of [dt] seconds toward [t]. */
    private fun step(t: Target, dt: Float) {
        // Not animating: land instantly rather than easing.
        if (Motion.reduced || !AnimationsMotionScale.animations) {
            shownAmount = t.amount
            // When fading to nothing, the last hue stays in place so it doesn't flash toward the
            // Clear white.
            if (t.amount > 0f) shownColor = t.color
            return
        }
        // This is frame-rate independent. At 60 fps, dt is about 0.0167 s, so k = 1 - e^(-0.083) ≈
        // 0.080, and each frame closes about 8% of the gap.
        val k = 1f - exp(-FOLLOW_RATE * dt)
        // Jump the hue when stained mode is active, or when the chrome has nothing on it yet.
        val jumpHue = GlassTint.mode == 1 || shownAmount < SETTLED
        shownColor = when {
            t.amount <= 0f -> shownColor // invisible: let the hue rest while the amount fades
            jumpHue -> t.color
            else -> lerp(shownColor, t.color, k)
        }
        shownAmount += (t.amount - shownAmount) * k
        // Snap to the end points so `settled` can actually be satisfied.
        if (abs(shownAmount - t.amount) < SETTLED) shownAmount = t.amount
        if (t.amount > 0f && closeTo(shownColor, t.color)) shownColor = t.color
    }

    // Sampling

    /**
     * Returns the saturation-weighted dominant colour of [pixels], with an amount that fades
     * out as the scene gets less colourful.
     */
    private fun dominant(pixels: IntArray): Target {
        if (pixels.isEmpty()) return Clear

        // Weight by saturation times brightness, with a small floor so a uniformly muted scene
        // still has a dominant.
        var wr = 0f
        var wg = 0f
        var wb = 0f
        var sum = 0f
        var satPixels = 0f
        var maxPixels = 0f
        for (argb in pixels) {
            val r = ((argb shr 16) and 0xFF) / 255f
            val g = ((argb shr 8) and 0xFF) / 255f
            val b = (argb and 0xFF) / 255f
            val mx = maxOf(r, g, b)
            val mn = minOf(r, g, b)
            val s = if (mx > 0f) (mx - mn) / mx else 0f
            // A pure red pixel gets w = 1·1 + 0.02 = 1.02. A grey pixel gets only the 0.02 floor.
            val w = s * mx + 0.02f
            wr += r * w
            wg += g * w
            wb += b * w
            sum += w

            satPixels += s * mx
            maxPixels += mx
        }
        if (sum <= 0f) return Clear

        val mr = wr / sum
        val mg = wg / sum
        val mb = wb / sum
        val (h, s, _) = hsv(mr, mg, mb)

        // Colourfulness is saturation weighted by brightness, so dark pixels count for less.
        val colorfulness = if (maxPixels > 0f) satPixels / maxPixels else 0f
        // Colourfulness 0.05 or less gives 0, 0.25 or more gives 1, and 0.15 gives t = 0.5, which
        // maps to 0.5.
        val amount = smoothstep(BIOME_COLORFUL_FROM, BIOME_COLORFUL_TO, colorfulness)
        if (amount <= 0f) return Clear

        // Lift saturation so it reads on the chrome instead of disappearing into it, but cap it.
        val saturation = (s * BIOME_SATURATION_GAIN + BIOME_SATURATION_LIFT).coerceIn(0f, BIOME_MAX_SATURATION)
        // Brightness follows the scene, clamped to a minimum.
        val brightness = (maxOf(wr, wg, wb) / sum).coerceIn(BIOME_MIN_VALUE, 1f)
        return Target(Color.hsv(h, saturation, brightness), amount)
    }

    private fun hsv(r: Float, g: Float, b: Float): Triple<Float, Float, Float> {
        val mx = maxOf(r, g, b)
        val mn = minOf(r, g, b)
        val d = mx - mn
        val h = if (d <= 0f) 0f else when (mx) {
            // Kotlin's % keeps the sign of the dividend, so this can be negative. That case is
            // wrapped into range below.
            r -> 60f * (((g - b) / d) % 6f)
            g -> 60f * (((b - r) / d) + 2f)
            else -> 60f * (((r - g) / d) + 4f)
        }
        val hh = if (h < 0f) h + 360f else h
        val s = if (mx > 0f) d / mx else 0f
        return Triple(hh, s, mx)
    }

    private fun smoothstep(from: Float, to: Float, x: Float): Float {
        val t = ((x - from) / (to - from)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }
}
