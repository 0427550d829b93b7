/*
 * Supplies the compose-runtime host settings from OneConfig state. Each scene is wrapped in
 * PolyRoot, on the HUD layer for HudLayer owners and on the screen layer otherwise, and creating a
 * HUD scene stops OneConfigUIScreen's warm-up. While keybind recording is active, input capture,
 * Escape and mouse buttons are routed to KeybindRecordingBus. The focus ring comes from
 * PolyFocusRing, and each wheel handler is a new WheelGlideRouter.
 */
package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.runtime.Composable
import org.melmevik.compose.host.ComposeOptions
import org.melmevik.compose.host.FocusRingStyle
import org.melmevik.compose.host.SceneKind
import org.melmevik.compose.host.WheelHandler
import org.melmevik.compose.minecraft.hud.HudLayer
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.releaseFeedback
import org.melmevik.design.ui.host.PolyFocusRing
import org.melmevik.design.ui.host.PolyLayer
import org.melmevik.design.ui.host.PolyRoot
import org.melmevik.design.ui.internal.components.AnimationsMotionScale
import org.melmevik.design.ui.internal.components.WheelGlideRouter
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus

/**
 * Host glue for compose-runtime: motion scale, host decoration, stopping the warm-up,
 * focus ring, keybind-recording input, and wheel handling.
 */
internal object OneConfigComposeOptions : ComposeOptions() {
    /**
     * Both are getters, so every read returns the current motion setting rather than a value fixed
     * when the object was created.
     */
    override val animationScale: Float get() = AnimationsMotionScale.scaleFactor
    override val reducedMotion: Boolean get() = Motion.reduced

    @Composable
    override fun Decorate(owner: Any, content: @Composable () -> Unit) = PolyRoot(
        owner = owner,
        layer = if (owner is HudLayer) PolyLayer.Hud else PolyLayer.Screen,
        content = content,
    )

    override fun onSceneCreated(owner: Any, kind: SceneKind) {
        if (kind === SceneKind.HudLayer) OneConfigUIScreen.stopWarmUp()
    }

    override fun onInputKind(owner: Any, keyboard: Boolean) = A11y.reportInput(keyboard)

    override fun onRemoved(owner: Any) = releaseFeedback(owner)

    override val focusRing: FocusRingStyle
        get() {
            // With no active PolyFocusRing style, the host default is used. Otherwise, its color,
            // gap color, width, gap and corner radius are copied field by field.
            val s = PolyFocusRing.active ?: return FocusRingStyle.Default
            return FocusRingStyle(s.color, s.gapColor, s.width, s.gap, s.cornerRadius)
        }

    override fun isCapturingInput(): Boolean = KeybindRecordingBus.isRecording

    override fun consumeEscape(owner: Any): Boolean = KeybindRecordingBus.consumeEscape()

    override fun consumeMouse(owner: Any, button: Int, pressed: Boolean): Boolean =
        KeybindRecordingBus.consumeMouse(button, pressed)

    /**
     * The scene kind is ignored, and each call builds a new router.
     */
    override fun createWheelHandler(kind: SceneKind): WheelHandler = WheelGlideRouter()
}
