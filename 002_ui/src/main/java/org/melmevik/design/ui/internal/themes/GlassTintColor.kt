package org.melmevik.design.ui.internal.themes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.melmevik.compose.host.BackdropSample
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.components.AnimationsMotionScale
import kotlin.math.abs
import kotlin.math.exp

/**
 * Resolves the tint a glass surface leans toward, and blends it over a base color, so PolyGlass surfaces pick up the ambient
 * color behind them. The source is chosen by [GlassTint]: the theme's own accent ([STAINED](GlassTint.STAINED)), a color
 * sampled from what's actually behind the window ([BIOME](GlassTint.BIOME)), or none.
 *
 * A biome sample arrives only every [SAMPLE_POLL_MS] ms, and re-tinting a frost on each one would strobe. So the poll doesn't
 * recolor anything: it only publishes the dominant color it computes as a *target*. [Drive] — composed at the host window
 * root — owns the live color and amount and glides them toward that target a frame at a time, so a change of biome fades in
 * rather than snapping. Consumers only ever read [fill]/[rimRgb]/[lightRgb]; every knob has a single source.
 */
// Ambient RGB mixed into the shared glass material — the frost fill, a lit edge, and a directional light. All three read the
// same followed color, so they drift through a biome difference in unison rather than at separate rates. [Drive] (run at
// the host root) owns the single loop that advances it.
internal object GlassTintColor {

  /** How far the fill leans toward the followed color, per unit amount, on a dark / light theme. */
  private const val FILL_DARK = 0.30f
  private const val FILL_LIGHT = 0.36f

  /** How far the rim / light mix toward the followed color, per unit amount. */
  private const val RIM_MIX = 0.55f
  private const val LIGHT_MIX = 0.30f

  /** The biome hue's saturation is scaled up and lifted before it tints, so even a low-contrast biome still leans one cast. */
  private const val BIOME_SATURATION_GAIN = 1.6f
  private const val BIOME_SATURATION_LIFT = 0.10f
  /** Cap the tint's saturation, so it reads as glass over the biome rather than a strongly saturated panel. */
  private const val BIOME_MAX_SATURATION = 0.85f
  /** Floor the tint's brightness so a dark biome still reads as a tint rather than darkening the glass. */
  private const val BIOME_MIN_VALUE = 0.65f

  /** Below this colorful-share a biome tints nothing at all; from [BIOME_COLORFUL_TO] up it tints fully, smoothly between. */
  private const val BIOME_COLORFUL_FROM = 0.05f
  private const val BIOME_COLORFUL_TO = 0.25f


  /** How often the biome sample is read, in milliseconds. The poll only moves the *target*; a composed [Drive] glides toward
   * it (see the class note), so this interval stays short — the fade supplies the smoothing, a long interval would just lag. */
  internal const val SAMPLE_POLL_MS: Long = 250L

  /** Per-second rate the shown color and amount follow the target, framerate-independent (`1 - exp(-rate * dt)` each frame). */
  private const val FOLLOW_RATE = 5f

  /** Within this distance of the target a channel (and the amount) is snapped to it and the loop parks, so an idle backdrop
   * costs zero frame work instead of chasing an asymptote forever. */
  private const val SETTLED = 0.002f


  /** The zero tint: contributes nothing, so glass renders as the plain frosted material. */
  private val Clear = Target(Color.White, 0f)

  /** Whether glass renders with a real backdrop blur on this host. Without one there is no ambient tint either. Probed
   * once (lazily, on first use) and held steady, so reads never churn. */
  private val glassSupported: Boolean by lazy {
    // If the host can't be asked, treat backdrop glass as unsupported.
    runCatching { DesignUi.host.supportsBackdropGlass }.getOrDefault(false)
  }


  /** The dominant color behind the window and how much to trust it, as read by the last sample. */
  internal data class Target(val color: Color, val amount: Float)

  /** The dominant backdrop color read by the last poll. Composed state, so a changed sample drives [Drive]. The poll only
   * writes it when the new sample differs. */
  internal var biome by mutableStateOf(Clear)

  // The sample version the last dominant color was computed for, so the poll skips recomputing for a backdrop it has already read.
  internal var biomeVersion = -1

  /** The stained target — the theme's accent at full amount, recomputed only when the accent changes. */
  private var stained = Target(Color.White, 1f)

  /** The color and amount glass is currently shown with, advanced by [step] from the [Drive] frame loop, so a change
   * animates rather than snapping. They start at zero amount, so the tint fades in. */
  private var shownColor by mutableStateOf(Color.White)
  private var shownAmount by mutableFloatStateOf(0f)

  /** How many [Drive] instances are live. Readers follow the animated state only while one is composed; otherwise they read
   * [target] directly. */
  internal var drivers by mutableIntStateOf(0)

  /** The one [Drive] allowed to own the animation — the first to compose. */
  internal var owner: Any? by mutableStateOf(null)


  /** The frost fill: the followed ambient color with alpha set to its amount scaled by the theme's fill strength, or
   * transparent when there is no tint. */
  val fill: Color
    get() {
      val amount = currentAmount()
      if (amount <= 0f) return Color.Transparent
      val theme = DesignUi.host.activeTheme
      // A null theme falls to the dark-theme fill strength.
      val push = if (theme?.isLight == true) FILL_LIGHT else FILL_DARK
      return currentColor().copy(alpha = amount * push)
    }

  /** The 24-bit rim color: the theme's rim base mixed toward the followed color by amount. */
  val rimRgb: Int
    get() = mix(rimBase(), RIM_MIX)

  /** The 24-bit light color the bar's directional ambient picks up: white washed with the followed color by amount. */
  val lightRgb: Int
    get() = mix(Color.White, LIGHT_MIX)

  /** The shown amount while a [Drive] is live, otherwise the target's. */
  private fun currentAmount(): Float = if (drivers > 0) shownAmount else target().amount

  /** The shown color while a [Drive] is live, otherwise the target's. */
  private fun currentColor(): Color = if (drivers > 0) shownColor else target().color

  private fun rimBase(): Color {
    // With no active theme, or a theme that isn't custom, the rim base is plain white. A custom
    // border color is made opaque.
    val theme = DesignUi.host.activeTheme ?: return Color.White
    return if (theme.isCustom()) theme.borderColor.copy(alpha = 1f) else Color.White
  }

  /** `base` pushed toward the followed color by [mix] times the amount, as 24-bit RGB. */
  private fun mix(base: Color, mix: Float): Int {
    val amount = currentAmount()
    // Masking drops alpha, so callers always get RGB in the low 24 bits.
    if (amount <= 0f) return base.toArgb() and 0xFFFFFF
    return lerp(base, currentColor(), mix * amount).toArgb() and 0xFFFFFF
  }

  /** Should the poll request a biome sample? Only in BIOME mode on a PolyGlass theme with backdrop glass supported and Reduce
   * Transparency off, so the ambient color costs nothing where glass isn't shown. Internal so the spec pins it. */
  internal fun wantsBiome(): Boolean =
    GlassTint.mode == GlassTint.BIOME &&
      DesignUi.host.activeTheme?.isPolyGlass == true &&
      glassSupported &&
      !ReduceTransparency.enabled

  /** The target the mode dictates right now, resolved from the host's active theme: [Clear] when the theme isn't PolyGlass or
   * the mode has no tint, the stained target for STAINED, or the last-sampled biome for BIOME ([Clear] when backdrop glass is
   * unsupported). Going Clear is what animates the glass back to neutral. */
  internal fun target(): Target {
    // A non-PolyGlass theme forces Clear whatever the mode, so switching themes fades the tint
    // out.
    if (DesignUi.host.activeTheme?.isPolyGlass != true) return Clear
    return when (GlassTint.mode) {
      GlassTint.STAINED -> stainedTarget()
      GlassTint.BIOME -> if (glassSupported) biome else Clear
      else -> Clear
    }
  }

  /** The STAINED target, recomputed only when the theme's accent changes so an unchanged accent costs no work and reads stable. */
  private fun stainedTarget(): Target {
    val color = accent.copy(alpha = 1f)
    // A new Target is allocated only when the accent changes, so repeated reads return the same
    // instance.
    if (stained.color != color) stained = Target(color, 1f)
    return stained
  }


  /** Composed at the host root: the first live instance claims ownership, then runs the biome poll and a frame loop that glides
   * the shown color and amount toward [target]. Framerate-independent: each frame moves a rate-based fraction of the remaining
   * gap by elapsed time. Parks once settled — it waits for the target to change before resuming, so idle glass burns no frames. */
  @Composable
  fun Drive() {
    // The live instance claims ownership for the composition; any other instance runs no loop. Disposal returns ownership,
    // so a survivor can take over the animation.
    val token = remember { Any() }
    DisposableEffect(token) {
      // This counts every composed instance, not just the owner. Readers switch to the animated
      // state as soon as any instance is live, even before the owner's loop has run.
      drivers++
      onDispose {
        // When the owner leaves, ownership is released. A surviving instance read owner in
        // composition, so it recomposes and its SideEffect claims ownership.
        drivers--
        if (owner == token) owner = null
      }
    }
    SideEffect {
      if (owner == null) owner = token
    }
    // The owner is set in a SideEffect, after composition, so the first composition of every
    // instance returns here. The write to the owner state then recomposes the claimant, which gets
    // past this check and starts both loops. Any other instance only counts toward drivers.
    if (owner != token) return

    // The biome sampler, run only by the owner. It requests a sample only when wantsBiome allows it, and only moves the
    // target, which the glide below follows — no jumps.
    LaunchedEffect(Unit) {
      while (true) {
        if (wantsBiome()) {
          BackdropSample.request()
          val version = BackdropSample.version
          // The dominant color is recomputed only for a new sample version, so a static backdrop
          // costs one pass.
          if (version != biomeVersion) {
            biomeVersion = version
            val sampled = dominant(BackdropSample.pixels)
            // Writing only on a real change avoids a state write that would wake the parked loop
            // for nothing.
            if (sampled != biome) biome = sampled
          }
        }
        // The poll keeps ticking while a sample isn't wanted, so it resumes within one interval
        // once one is.
        delay(SAMPLE_POLL_MS)
      }
    }
    LaunchedEffect(Unit) {
      var last = 0L
      while (true) {
        if (settled(target())) {
          // Already at a settled target: park (burn no frames) until it changes, then restart the frame timing.
          snapshotFlow { target() }.first { !settled(it) }
          // Resetting the timestamp makes the first frame after a park step by zero, not by the
          // whole parked interval. That interval would otherwise be clamped to 0.1 s and jump the
          // glass by about 39% at once.
          last = 0L
        }
        // withFrameNanos waits for the next frame and gives its time; the first frame after a (re)start steps by zero.
        withFrameNanos { now ->
          val dt = if (last == 0L) 0f else ((now - last) / 1_000_000_000f).coerceIn(0f, 0.1f)
          last = now
          step(target(), dt)
        }
      }
    }
  }

  /** Whether the shown color/amount are effectively at [t], so the loop can park. Internal so the spec can pin it. */
  internal fun settled(t: Target): Boolean =
    abs(shownAmount - t.amount) < SETTLED &&
      (t.amount <= 0f || (closeColor(shownColor, t.color)))

  private fun closeColor(a: Color, b: Color): Boolean =
    abs(a.red - b.red) < SETTLED &&
      abs(a.green - b.green) < SETTLED &&
      abs(a.blue - b.blue) < SETTLED

  /** One follow step by [dt] seconds. Snaps under reduced motion or with animations off. Internal so the spec drives it with a
   * controlled dt rather than a host frame clock. In STAINED mode, or while the shown amount is still near zero, the color
   * jumps to the target's and only the amount glides; otherwise the color glides too. A target with a zero amount keeps the
   * shown color (invisible at zero amount). */
  internal fun step(t: Target, dt: Float) {
    if (Motion.reduced || !AnimationsMotionScale.animations) {
      shownAmount = t.amount
      if (t.amount > 0f) shownColor = t.color
      return
    }
    // Fraction of the remaining gap closed this frame. At 60 fps (dt ≈ 0.0167 s) k ≈ 0.080. At the
    // 0.1 s dt cap k ≈ 0.39. At dt = 0 (the first frame after a restart) k = 0, so nothing moves.
    val k = 1f - exp(-FOLLOW_RATE * dt)
    // While the amount is near zero the color can't be seen, so it jumps to the target. The
    // fade-in then shows one hue instead of sweeping through the old one.
    val instant = GlassTint.mode == GlassTint.STAINED || shownAmount < SETTLED
    shownColor = when {
      // A zero-amount target keeps the last color, so fading out only drops alpha and the hue
      // doesn't drift toward white.
      t.amount <= 0f -> shownColor
      instant -> t.color
      else -> lerp(shownColor, t.color, k)
    }
    shownAmount += (t.amount - shownAmount) * k
    // Within SETTLED of the target the amount is set exactly to it. The exponential would
    // otherwise only approach and never reach it, and settled() could not park the loop.
    if (abs(shownAmount - t.amount) < SETTLED) shownAmount = t.amount
    // Snap the color dead-on the target too, so the settled test parks the loop fully rather than hovering within its threshold.
    if (t.amount > 0f && closeColor(shownColor, t.color)) shownColor = t.color
  }

  /** The dominant ambient color in [pixels]: a mean weighted by chroma and brightness, so grey and dark pixels count little,
   * with an amount gated by how colorful the backdrop is overall. A neutral backdrop yields [Clear]. */
  internal fun dominant(pixels: IntArray): Target {
    if (pixels.isEmpty()) return Clear
    var r = 0f; var g = 0f; var b = 0f; var total = 0f
    // Alongside the weighted mean, accumulate the backdrop's overall colorfulness in the same pass.
    var colorful = 0f; var values = 0f
    for (p in pixels) {
      // Pixels are packed ARGB, and alpha is ignored.
      val pr = ((p shr 16) and 0xFF) / 255f
      val pg = ((p shr 8) and 0xFF) / 255f
      val pb = (p and 0xFF) / 255f
      val maxc = maxOf(pr, pg, pb)
      val minc = minOf(pr, pg, pb)
      val chroma = if (maxc > 0f) (maxc - minc) / maxc else 0f // 0 grey, 1 saturated
      // The +0.02 floor keeps the weight of every pixel positive. A pixel (1, 0.5, 0.5) has chroma
      // 0.5 and weight 0.52, while mid grey has weight 0.02.
      val weight = chroma * maxc + 0.02f
      r += pr * weight; g += pg * weight; b += pb * weight; total += weight
      colorful += chroma * maxc; values += maxc
    }
    if (total <= 0f) return Clear
    // Hue and saturation of the weighted mean color.
    val (h, s, _) = hsv(r / total, g / total, b / total)
    // Gate the tint in on how colorful the backdrop actually is: a desaturated backdrop pushes the amount to zero, a colored
    // one leans the glass toward it, smoothly between.
    val amount = smoothstep(BIOME_COLORFUL_FROM, BIOME_COLORFUL_TO, if (values > 0f) colorful / values else 0f)
    if (amount <= 0f) return Clear
    // For example, s = 0.2 becomes 0.42, while s = 0.5 would become 0.9 and is capped to 0.85.
    val sat = (s * BIOME_SATURATION_GAIN + BIOME_SATURATION_LIFT).coerceIn(0f, BIOME_MAX_SATURATION)
    // The brightest channel of the weighted mean, floored so a dark biome stays visible.
    val value = ((maxOf(r, g, b) / total)).coerceIn(BIOME_MIN_VALUE, 1f)
    return Target(
      color = Color.hsv(h, sat, value),
      amount = amount,
    )
  }

  /** Hue (degrees), saturation and value of an RGB color in [0, 1], via the standard max/min formulation. */
  private fun hsv(r: Float, g: Float, b: Float): Triple<Float, Float, Float> {
    val mx = maxOf(r, g, b); val mn = minOf(r, g, b); val d = mx - mn
    val h = when {
      d <= 0f -> 0f
      // Kotlin's % keeps the dividend's sign, so g < b yields a negative hue that is wrapped by
      // +360 below.
      mx == r -> 60f * (((g - b) / d) % 6f)
      mx == g -> 60f * (((b - r) / d) + 2f)
      else -> 60f * (((r - g) / d) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    val s = if (mx > 0f) d / mx else 0f
    return Triple(h, s, mx)
  }

  /** Cubic ease between [e0] and [e1] — 0 below, 1 above — so the tint builds gradually across the chroma band. */
  private fun smoothstep(e0: Float, e1: Float, x: Float): Float {
    // The result is only defined when e1 exceeds e0. Equal edges divide by zero.
    val t = ((x - e0) / (e1 - e0)).coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
  }
}
