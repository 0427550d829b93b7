/*
 * Base class for Minecraft screens whose UI is drawn with Compose. Subclasses supply Content and
 * override open properties that feed the ComposeScreen hooks for blur, panorama, pausing, escape
 * and density. compose wraps Content in the theme, a full-size scrim box and escape-stack
 * handling. Blur and scrim only apply while a world is loaded (client.level is not null), and the
 * scrim only shows when blur does not. Escape and onClose both go through dismiss, which shows
 * previous only while this screen is current; removed then calls onClosed.
 */
package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import org.melmevik.compose.minecraft.screen.ComposeScreen
import org.melmevik.design.ui.components.handleEscapeStack
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.OneConfigPrefs
import org.melmevik.oneconfig.api.ui.v1.OneConfigUI
import org.melmevik.oneconfig.internal.ThemeConfig

/**
 * previous defaults to whatever screen is current when this one is constructed, so dismiss returns
 * there.
 */
@ExperimentalOneConfigUiApi
abstract class OneConfigComposeScreen(
    title: Component = Component.empty(),
    val previous: Screen? = OneConfigScreens.current(),
    renderMode: RenderMode = RenderMode.OnDemand,
) : ComposeScreen(renderMode.internal(), OneConfigComposeOptions) {
    private val screenTitle = title

    open val blurBackground: Boolean get() = OneConfigPrefs.backgroundBlur
    open val closeOnEscape: Boolean get() = true
    open val panoramaBackground: Boolean get() = true
    open val dimBackground: Boolean get() = false
    open val pausesGame: Boolean get() = false
    override fun isPauseScreen(): Boolean = pausesGame
    open val uiScale: Float get() = 1f
    override fun densityScale(): Float = uiScale

    init {
        // Runs on every construction, before any subclass code uses the OneConfig UI.
        OneConfigUI.ensureInitialized()
    }

    @ExperimentalOneConfigUiApi
    enum class RenderMode {
        OnDemand,
        Continuous;
    }

    /** Time of the first [init]; the blur fades in from this moment. */
    private var openedAt = 0L

    /**
     * Blur intensity: 0 without blur, otherwise rising from 0 to 1 over [BLUR_FADE_MS] after opening,
     * or 1 right away when animations are disabled.
     */
    override fun blurAlpha(): Float {
        if (blurBackground && client.level != null && !ThemeConfig.reduceTransparency) {
            if (!OneConfigPrefs.animationsEnabled) return 1f
            // Example: 125 ms after the first init gives 125 / 250 = 0.5. Before init has run,
            // openedAt is 0, so the result is 0.
            return openedAt.takeIf { it > 0L }
                ?.let { start -> ((System.currentTimeMillis() - start).toFloat() / BLUR_FADE_MS).coerceIn(0f, 1f) }
                ?: 0f
        }
        return 0f
    }

    override fun drawsPanorama(): Boolean = panoramaBackground

    override fun handleKeyPressed(key: Int, modifiers: Int): Boolean {
        // Only escape is consumed; other keys return false and pass on. With closeOnEscape false,
        // escape is still consumed but does nothing.
        if (key != InputConstants.KEY_ESCAPE) return false
        if (closeOnEscape) dismiss()
        return true
    }

    override fun getTitle(): Component = screenTitle

    override fun shouldCloseOnEsc(): Boolean = closeOnEscape

    override fun onClose() {
        dismiss()
        // super.onClose runs only when this screen is no longer current, such as after dismiss has
        // displayed previous.
        if (OneConfigScreens.current() != this) super.onClose()
    }

    /**
     * Returns to [previous] when this screen is still the current one.
     */
    fun dismiss() {
        if (OneConfigScreens.current() != this) return
        OneConfigScreens.display(previous)
    }

    override fun init() {
        // The guard keeps the first opening time, so the blur fade does not restart when init runs
        // again.
        if (openedAt == 0L) openedAt = System.currentTimeMillis()
        super.init()
    }

    open fun onClosed() {}

    override fun removed() {
        super.removed()
        onClosed()
    }

    @Composable
    abstract fun Content()

    private companion object {
        const val BLUR_FADE_MS = 250L

        // Maps each public render mode one to one onto the ComposeScreen mode.
        fun RenderMode.internal(): ComposeScreen.RenderMode = when (this) {
            RenderMode.OnDemand -> ComposeScreen.RenderMode.ON_DEMAND
            RenderMode.Continuous -> ComposeScreen.RenderMode.CONTINUOUS
        }
    }

    @Composable
    override fun compose() {
        ProvidePolyTheme {
            val scrim = PolyTheme.current.scrimColor
            val dim = needsScrim()
            // With animations disabled the fade starts at 1, so the scrim appears fully at once.
            // remember keeps the same Animatable across recompositions.
            val fade = remember { Animatable(if (OneConfigPrefs.animationsEnabled) 0f else 1f) }
            // Fades the scrim in once it is needed
            LaunchedEffect(dim) {
                if (dim) fade.animateTo(1f)
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind { if (dim) drawRect(scrim, alpha = fade.value) }
                    .handleEscapeStack(),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = true
            ) {
                Content()
            }
        }
    }

    /**
     * Example: with dimBackground and blurBackground true and reduceTransparency false, this is
     * false, because the blur supplies the background instead.
     */
    private fun needsScrim() = dimBackground && client.level != null && (!blurBackground || ThemeConfig.reduceTransparency)

}
