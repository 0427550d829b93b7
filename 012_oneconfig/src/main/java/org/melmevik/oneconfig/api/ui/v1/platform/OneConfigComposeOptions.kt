package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.runtime.Composable
import org.melmevik.compose.host.ComposeOptions
import org.melmevik.compose.host.SceneKind
import org.melmevik.compose.host.WheelHandler
import org.melmevik.compose.minecraft.hud.HudLayer
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.FeedbackHosts
import org.melmevik.oneconfig.api.ui.v1.components.WithoutFeedbackHosts
import org.melmevik.oneconfig.api.ui.v1.components.ContextMenuRoot
import org.melmevik.oneconfig.api.ui.v1.components.ProvideOneConfigTextContextMenu
import org.melmevik.oneconfig.api.ui.v1.components.releaseFeedback
import org.melmevik.oneconfig.api.ui.v1.theme.ProvideOneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.AnimationsMotionScale
import org.melmevik.oneconfig.internal.ui.components.WheelGlideRouter
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus

/** [ComposeOptions] for OneConfig. */
object OneConfigComposeOptions : ComposeOptions() {

    /**
     * These are getters, not stored values, so each read reflects the current motion settings.
     */
    override val animationScale: Float get() = AnimationsMotionScale.scaleFactor
    override val reducedMotion: Boolean get() = Motion.reduced

    /**
     * Wraps every scene: HUD scenes get the OneConfig theme without feedback hosts; other scenes get
     * the text context menu, the context-menu root and the feedback hosts for [owner].
     */
    @Composable
    override fun Decorate(owner: Any, content: @Composable () -> Unit) {
        // HUD scenes are picked by the owner's type alone. No SceneKind is consulted here.
        if (owner is HudLayer) {
            WithoutFeedbackHosts { ProvideOneConfigTheme { content() } }
        } else {
            // content sits innermost, so it runs inside all three wrappers.
            ProvideOneConfigTextContextMenu {
                ContextMenuRoot {
                    FeedbackHosts(owner) { content() }
                }
            }
        }
    }

    override fun onSceneCreated(owner: Any, kind: SceneKind) {
        // A HUD layer scene ends the screen warm-up.
        if (kind == SceneKind.HudLayer) OneConfigUIScreen.stopWarmUp()
    }

    override fun onInputKind(owner: Any, keyboard: Boolean) = A11y.reportInput(keyboard)

    /**
     * Releases feedback by the same owner key that Decorate passes to FeedbackHosts.
     */
    override fun onRemoved(owner: Any) = releaseFeedback(owner)

    /**
     * Capture, Escape and mouse consumption are all decided by the keybind recording bus alone.
     * The owner is ignored.
     */
    override fun isCapturingInput(): Boolean = KeybindRecordingBus.isRecording()

    override fun consumeEscape(owner: Any): Boolean = KeybindRecordingBus.consumeEscape()

    override fun consumeMouse(owner: Any, button: Int, pressed: Boolean): Boolean = KeybindRecordingBus.consumeMouse(button, pressed)

    // Supplies OneConfig's glide wheel router instead of the base library's default handler.
    override fun createWheelHandler(kind: SceneKind): WheelHandler = WheelGlideRouter()
}
