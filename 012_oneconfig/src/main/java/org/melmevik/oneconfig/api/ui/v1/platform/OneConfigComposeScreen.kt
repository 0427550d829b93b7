package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import net.minecraft.class_2561
import net.minecraft.class_437
import org.melmevik.compose.minecraft.screen.ComposeScreen
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.OneConfigPrefs
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.api.ui.v1.components.handleEscapeStack
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.ProvideOneConfigTheme
import org.melmevik.oneconfig.internal.ThemeConfig

/**
 * The base class for screens authored in Compose: a [ComposeScreen] with OneConfig built in.
 * Implement [Content] and the screen inherits:
 *
 *  - **Theming** — the OneConfig theme is provided around [Content] via [ProvideOneConfigTheme],
 *  - **The OneConfig background effects** — panorama, dim, and blur as the subclass chooses;
 *    dim and blur only apply while a world is loaded, and blur gives way to the dim scrim when
 *    reduce transparency is on,
 *  - **Input** — `Escape` closes the screen through [dismiss], returning to [previous];
 *    [closeOnEscape] lets a subclass disable that.
 *
 * [onClosed] runs whenever the screen is removed, whichever way it was closed.
 */
@ExperimentalOneConfigUiApi
abstract class OneConfigComposeScreen(
	title: class_2561 = class_2561.method_43473(),
	/** The screen to return to when this screen is closed via [dismiss] or Escape. Defaults to [OneConfigScreens.current]. */
	val previous: class_437? = OneConfigScreens.current(),
	/** How the Compose host schedules frames for this screen (see [RenderMode]). */
	renderMode: RenderMode = RenderMode.OnDemand,
) : ComposeScreen(renderMode.internal(), OneConfigComposeOptions) {

	init {
		OneConfigUI.ensureInitialized()
	}

	/** The Compose backend — see [ComposeScreen.RenderMode] for the full trade-off. */
	@ExperimentalOneConfigUiApi
	enum class RenderMode {
		/** Maps to [ComposeScreen.RenderMode.ON_DEMAND]. Pick this unless the screen has animated content. */
		OnDemand,

		/** Maps to [ComposeScreen.RenderMode.CONTINUOUS]: frames advance every render. Pick this if the screen animates; otherwise prefer [OnDemand]. */
		Continuous,
	}

	/** The title returned from [method_25440]. */
	private val screenTitle = title

	/** When the screen was first initialised, in epoch milliseconds; 0 until then. Drives the blur fade-in. */
	private var openedAt = 0L

	/** Whether `Escape` closes the screen (via [dismiss]). The usual behaviour; override to false to block `Escape` entirely. */
	open val closeOnEscape get() = true

	/** Whether to draw the panorama behind the content. Default true. */
	open val panoramaBackground get() = true

	/** Whether to dim the scene with a flat scrim behind the content. Default false — prefer [blurBackground] for a frosted focus. */
	open val dimBackground get() = false

	/** Blurs the scene behind the content, fading in across [BLUR_FADE_MS]. Default follows [OneConfigPrefs.backgroundBlur]; override to force. Only applies while a world is loaded, and not at all when reduce transparency is on. */
	open val blurBackground get() = OneConfigPrefs.backgroundBlur

	/** Whether the game pauses behind this screen. Default false. */
	open val pausesGame get() = false

	/** The density scale applied to the Compose content. Default 1. */
	open val uiScale: Float get() = 1f

	/** The Compose content for this screen, drawn atop the background. */
	@Composable
	abstract fun Content()

	/** Called once the screen has been removed, whichever way it was closed. */
	open fun onClosed() {}

	/** Closes this screen by returning to [previous], if this screen is the one currently shown. Safe to call from any
	 * input handler (Escape, a close button) or from inside [Content]. */
	fun dismiss() {
		// Makes repeated calls harmless: once previous is displayed, this is no longer current and
		// later calls return here.
		if (OneConfigScreens.current() != this) return
		OneConfigScreens.display(previous)
	}

	/** Draws the screen. Runs [ProvideOneConfigTheme], paints the scrim full-bleed when [needsScrim] says so,
	 * attaches [handleEscapeStack] and then draws [Content]. */
	@Composable
	final override fun compose() = ProvideOneConfigTheme {
		val scrimColor = OneConfigTheme.current.scrimColor
		val needsScrim = needsScrim()

		// Fades the scrim in on open; starts fully shown when animations are disabled.
		val backdropAlpha = remember { Animatable(
			if (OneConfigPrefs.animationsEnabled) 0f else 1f,
		) }
		// Keyed on needsScrim, so the fade reruns when the scrim becomes needed. Turning it off
		// leaves the alpha where it was, and drawBehind then simply skips the rect.
		LaunchedEffect(needsScrim) {
			if (needsScrim) backdropAlpha.animateTo(1f, tween(BLUR_FADE_MS.toInt()))
		}

		Box(
			modifier = Modifier
				.fillMaxSize()
				// The flat scrim; the blur is drawn by the compose host (see [blurAlpha]).
				.drawBehind { if (needsScrim) drawRect(scrimColor, alpha = backdropAlpha.value) }
				.handleEscapeStack(),
			contentAlignment = Alignment.TopStart, // controls own their own sizes + internal placement
			propagateMinConstraints = true, // take the window's real size, not just the minimum
		) { Content() }
	}

	/** Whether a flat-color scrim paints: only with [dimBackground], while a world is loaded, and when
	 * [blurBackground] is off or reduce transparency is on. */
	private fun needsScrim(): Boolean {
		// When both dim and blur are on and reduce transparency is off, only the blur shows; the
		// scrim stands in only when blur cannot.
		return dimBackground && client.field_1687 != null
			&& (!blurBackground || ThemeConfig.reduceTransparency)
	}

	/** See [pausesGame]. */
	override fun method_25421() = pausesGame

	override fun densityScale() = uiScale

	override fun method_25426() {
		// only the first init counts as opening; later re-inits keep the blur fade from restarting
		if (openedAt == 0L) openedAt = System.currentTimeMillis()
		// openedAt is set before super's init, so anything that init triggers already sees the
		// open time.
		super.method_25426()
	}

	/** The blur strength: 0 unless [blurBackground] applies, then fading from 0 to 1 over [BLUR_FADE_MS] after opening (1 at once with animations off). */
	override fun blurAlpha(): Float {
		// These are the complement of needsScrim: with reduce transparency on, blur is 0 and the
		// dim scrim takes its place.
		if (!blurBackground || client.field_1687 == null || ThemeConfig.reduceTransparency) return 0f
		if (!OneConfigPrefs.animationsEnabled) return 1f
		// Until the first method_25426 sets openedAt, blur stays at 0; timing from epoch 0 would
		// jump straight to full strength.
		val start = openedAt.takeIf { it > 0L } ?: return 0f
		// For example, 125 ms after opening gives 125 / 250 = 0.5; at 400 ms the ratio of 1.6 is
		// clamped to 1.
		return ((System.currentTimeMillis() - start).toFloat() / BLUR_FADE_MS).coerceIn(0f, 1f)
	}

	override fun drawsPanorama() = panoramaBackground

	/** Consumes `Escape` (GLFW key 256), dismissing the screen when [closeOnEscape] is on; other keys pass through. */
	override fun handleKeyPressed(key: Int, modifiers: Int): Boolean {
		// Keys other than Escape return false so they pass through. Escape is always consumed,
		// even with closeOnEscape off, so it never reaches other handling.
		if (key != 256) return false
		if (closeOnEscape) dismiss()
		return true
	}

	override fun method_25440(): class_2561 = screenTitle

	/** Whether `Escape` closes the screen; see [closeOnEscape]. */
	override fun method_25422() = closeOnEscape

	override fun method_25419() {
		dismiss()
		// Super's close runs only when this screen is no longer current: either dismiss moved to
		// previous, or this screen was never the one shown.
		if (OneConfigScreens.current() != this) super.method_25419()
	}

	// Removal covers every way the screen can close — handle it in the one place.
	override fun method_25432() {
		super.method_25432()
		// Runs after super's removal, so the host has finished its own teardown first.
		onClosed()
	}

	private companion object {
		/** How long the backdrop takes to fade in after opening, in milliseconds. */
		const val BLUR_FADE_MS = 250L

		/**
		 * The when is exhaustive, so adding a RenderMode forces a mapping here.
		 */
		fun RenderMode.internal(): ComposeScreen.RenderMode = when (this) {
			RenderMode.OnDemand -> ComposeScreen.RenderMode.ON_DEMAND
			RenderMode.Continuous -> ComposeScreen.RenderMode.CONTINUOUS
		}
	}
}
