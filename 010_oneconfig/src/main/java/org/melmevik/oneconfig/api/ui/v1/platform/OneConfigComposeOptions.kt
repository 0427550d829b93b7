package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.melmevik.compose.host.ComposeOptions
import org.melmevik.compose.host.FocusRingStyle
import org.melmevik.compose.host.SceneKind
import org.melmevik.compose.host.WheelHandler
import org.melmevik.compose.minecraft.hud.HudLayer
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ContextMenuRoot
import org.melmevik.oneconfig.api.ui.v1.components.FeedbackHosts
import org.melmevik.oneconfig.api.ui.v1.components.ProvideOneConfigTextContextMenu
import org.melmevik.oneconfig.api.ui.v1.components.WithoutFeedbackHosts
import org.melmevik.oneconfig.api.ui.v1.components.releaseFeedback
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.ProvideOneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle
import org.melmevik.oneconfig.internal.ui.components.AnimationsMotionScale
import org.melmevik.oneconfig.internal.ui.components.WheelGlideRouter
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus

/** Wires host defaults to OneConfig's UX: theme, focus rings, motion scale and input capture. */
object OneConfigComposeOptions : ComposeOptions() {

    /**
     * Getters read the current setting on every access, so changes apply without rebuilding the
     * options.
     */
    override val animationScale: Float get() = AnimationsMotionScale.scaleFactor
    override val reducedMotion: Boolean get() = Motion.reduced

    @Composable
    override fun Decorate(owner: Any, content: @Composable () -> Unit) {
        // HUD layers get the theme without context menu or feedback hosts.
        if (owner is HudLayer) {
            // HUD content gets only the theme, with feedback hosts suppressed.
            WithoutFeedbackHosts {
                ProvideOneConfigTheme { content() }
            }
            // Returning here keeps HUD content from being composed a second time inside the
            // context menu hosts.
            return
        }
        // Nesting order: text context menu outermost, feedback hosts innermost, so content sits
        // inside all three.
        ProvideOneConfigTextContextMenu {
            ContextMenuRoot {
                FeedbackHosts(owner = owner) {
                    content()
                }
            }
        }
    }

    override fun onSceneCreated(owner: Any, kind: SceneKind) {
        // Only HUD layer scenes stop the warm-up; other scene kinds leave it running.
        if (kind == SceneKind.HudLayer) OneConfigUIScreen.stopWarmUp()
    }

    fun isCapturingInput(): Boolean = KeybindRecordingBus.isRecording

    /**
     * The owner is ignored; the result comes from the recording bus alone.
     */
    override fun consumeEscape(owner: Any): Boolean = KeybindRecordingBus.consumeEscape()

    override fun consumeMouse(owner: Any, button: Int, pressed: Boolean): Boolean =
        KeybindRecordingBus.consumeMouse(button, pressed)

    /**
     * Each call builds a new router, so scenes never share wheel state.
     */
    override fun createWheelHandler(kind: SceneKind): WheelHandler = WheelGlideRouter()

    // Report whether input currently comes from the keyboard or the mouse.
    override fun onInputKind(owner: Any, keyboard: Boolean) {
        A11y.reportInput(keyboard)
    }

    // Release the feedback state held for this owner.
    override fun onRemoved(owner: Any) {
        releaseFeedback(owner)
    }

    // Theme-accented focus ring; the halo follows the page background, or black/white in the Pixel style.
    override val focusRing: FocusRingStyle
        get() {
            // With no active theme the host's default ring is used unchanged.
            val t = OneConfigTheme.active ?: return FocusRingStyle.Default
            val pixel = t.style == ThemeStyle.Pixel
            return FocusRingStyle(
                color = t.focusRingColor,
                haloColor = (if (pixel) (if (t.isLight()) Color.White else Color.Black) else t.pageBackground).copy(alpha = RING_HALO_ALPHA),
                // Zero radius gives a squared-corner ring in the Pixel style.
                radius = if (pixel) 0.dp else RING_RADIUS,
            )
        }

}
