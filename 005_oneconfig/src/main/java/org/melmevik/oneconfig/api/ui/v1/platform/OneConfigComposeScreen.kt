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
import net.minecraft.client.Minecraft
import net.minecraft.unmapped.C_85740840
import net.minecraft.unmapped.C_95462098
import org.lwjgl.input.Keyboard
import org.melmevik.compose.minecraft.screen.ComposeScreen
import org.melmevik.design.ui.components.handleEscapeStack
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.OneConfigPrefs
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.legacy.chat.Component

/**
 * A full-screen Compose surface with OneConfig theming, an optional blur and scrim behind it,
 * and Escape-to-close already wired in.
 */
@ExperimentalOneConfigUiApi
abstract class OneConfigComposeScreen(
    title: Component = Component.empty(),
    /** Screen to restore on dismiss. Defaults to whatever was open when this was created. */
    val previous: C_85740840? = OneConfigScreens.current(),
    renderMode: RenderMode = RenderMode.OnDemand,
) : ComposeScreen(renderMode.internal(), OneConfigComposeOptions) {
    private val screenTitle = title
    /**
     * Zero means the screen has not been initialised yet.
     */
    private var openedAt = 0L

    /** Whether the keyboard event being handled is an Escape press. */
    private var escaping = false

    init {
        OneConfigUI.ensureInitialized()
    }

    @ExperimentalOneConfigUiApi
    enum class RenderMode {
        OnDemand,
        Continuous,
    }

    @Composable abstract fun Content()

    /** The scale applied to this surface's density. */
    open val uiScale: Float get() = 1.0f

    /**
     * Blur whatever was rendered behind this screen. Skipped (and [blurAlpha] stays 0) when there
     * is no world behind or the reduce-transparency option is set.
     */
    open val blurBackground: Boolean get() = OneConfigPrefs.getBackgroundBlur()

    /** Whether Escape dismisses this screen. */
    open val closeOnEscape: Boolean get() = true

    /** Whether the panorama is drawn behind this surface. */
    open val panoramaBackground: Boolean get() = true

    /** Whether a translucent scrim is drawn over the world when no blur is drawn behind. */
    open val dimBackground: Boolean get() = false

    /** Invoked when this screen is closed. The default does nothing. */
    open fun onClosed() {}

    /** Whether this screen pauses the game. */
    open val pausesGame: Boolean get() = false

    /** Close this surface and return to [previous]. Only acts while this is the open screen. */
    fun dismiss() {
        // Don't clobber whatever opened since.
        if (OneConfigScreens.current() !== this) return
        OneConfigScreens.display(previous)
    }

    /** Wraps [Content] in the theme, the scrim and the Escape stack. */
    @Composable
    fun compose() {
        ProvidePolyTheme {
            val scrim = PolyTheme.current.scrimColor
            val needsScrim = needsScrim()
            // Fade the scrim in rather than popping it.
            val scrimAlpha = remember { Animatable(if (OneConfigPrefs.getAnimationsEnabled()) 0f else 1f) }
            // Keyed on needsScrim, so the fade reruns when it turns true. With animations off the
            // alpha already starts at 1.
            LaunchedEffect(needsScrim) {
                if (needsScrim) scrimAlpha.animateTo(1f, tween(BLUR_FADE_MS.toInt()))
            }
            Box(
                modifier = Modifier.fillMaxSize()
                    .drawBehind { if (needsScrim) drawRect(scrim, alpha = scrimAlpha.value) }
                    .handleEscapeStack(),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = true,
            ) {
                Content()
            }
        }
    }

    /** A scrim is drawn only in-world and only where no blur draws behind. */
    private fun needsScrim(): Boolean =
        dimBackground && getClient().f_26407825 != null && (!blurBackground || ThemeConfig.reduceTransparency)

    override fun m_94022149(): Boolean = pausesGame

    /** The density scale for this surface; [uiScale] by default. */
    protected open fun densityScale(): Float = uiScale

    override fun m_41805697() {
        // Only the first initialisation records the time, so re-initialising keeps the blur fade
        // from restarting.
        if (openedAt == 0L) openedAt = System.currentTimeMillis()
        super.m_41805697()
    }

    /** The blur's fade-in progress, driven by the time since the screen was first initialised. */
    protected open fun blurAlpha(): Float {
        // These are the same in-world and reduce-transparency conditions that needsScrim tests, so
        // blur and scrim are never both drawn.
        if (!blurBackground || getClient().f_26407825 == null || ThemeConfig.reduceTransparency) return 0f
        if (!OneConfigPrefs.getAnimationsEnabled()) return 1f
        // A zero openedAt means the screen isn't initialised yet, so the blur stays hidden. For
        // example, 125 ms after opening the alpha is 125 / 250 = 0.5.
        val start = openedAt.takeIf { it > 0L } ?: return 0f
        // Linear fade over BLUR_FADE_MS.
        return ((System.currentTimeMillis() - start) / BLUR_FADE_MS.toFloat()).coerceIn(0f, 1f)
    }

    /** Whether the panorama is drawn; [panoramaBackground] by default. */
    protected open fun drawsPanorama(): Boolean = panoramaBackground

    /**
     * Handles a key from the Compose host: `true` swallows it. Default: Escape dismisses (to
     * [previous]) when [closeOnEscape].
     */
    protected open fun handleKeyPressed(key: Int, modifiers: Int): Boolean {
        // 41 is the Escape key code used by the Compose host.
        if (key != 41) return false
        // Escape is swallowed even when closeOnEscape is false, so the host never acts on it.
        if (closeOnEscape) dismiss()
        return true
    }

    override fun m_81260096() {
        // This is set only while this keyboard event is handled. The finally block clears it even
        // if the handler throws, so a later close not caused by Escape won't restore previous.
        escaping = Keyboard.getEventKeyState() && Keyboard.getEventKey() == Keyboard.KEY_ESCAPE
        try {
            super.m_81260096()
        } finally {
            escaping = false
        }
    }

    /** Reopens [previous] after Escape closed this screen, unless another screen took over. */
    private fun restoreAfterEscape() {
        val previous = previous ?: return
        val current = OneConfigScreens.current()
        // Restores only when nothing is open or the open screen is a C_95462098, and never when
        // previous is already showing.
        if (current !== previous && (current == null || current is C_95462098)) {
            OneConfigScreens.display(previous)
        }
    }

    override fun m_47002234() {
        super.m_47002234()
        if (escaping) {
            // Deferred with tell so the check runs after this close has finished and sees whatever
            // screen it left open.
            Minecraft.m_20213497().tell { restoreAfterEscape() }
        }
        // onClosed runs after the close but before the deferred restore of previous.
        onClosed()
    }

    private companion object {
        const val BLUR_FADE_MS = 250L

        fun RenderMode.internal(): ComposeScreen.RenderMode = when (this) {
            RenderMode.OnDemand -> ComposeScreen.RenderMode.ON_DEMAND
            RenderMode.Continuous -> ComposeScreen.RenderMode.CONTINUOUS
        }
    }
}
