/*
 * Connects OneConfig toasts, HUD rendering and legacy input events to the compose host. install
 * registers two game input layers, the toast overlay, a font-change callback and a legacy input
 * observer. The toast layer and overlay forward to NotificationsRenderer, and the HUD click layer
 * forwards to HudFrameHooks. drawHuds and getModifierTapKeys are not registered by install and are
 * read directly by their callers.
 */
package org.melmevik.oneconfig.internal.ui.compose

import org.melmevik.compose.host.ComposeHost
import org.melmevik.compose.host.GameInputLayer
import org.melmevik.compose.host.LegacyInputObserver
import org.melmevik.compose.host.OverlayRenderer
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsRenderer
import org.melmevik.oneconfig.api.ui.v1.platform.HudFrameHooks
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.legacy.LegacyInputEvents

/** Hooks the compose library can't observe itself - registered through ComposeHost. */
object OneConfigComposeHooks {
    fun install() {
        ComposeHost.addGameInput(ToastInput)
        ComposeHost.addGameInput(HudClickInput)
        ComposeHost.addOverlay(Toasts)
        // When fonts change, the HUD manager is invalidated so that any HUD state built with the
        // old fonts is discarded.
        ComposeHost.onFontsChanged { HudManager.invalidate() }
        ComposeHost.addLegacyInput(LegacyEvents)
    }

    /** Only pure key binds (no mouse buttons, no modifiers) qualify; otherwise null. */
    fun getModifierTapKeys(): Set<Int>? {
        val bind = OneConfigConfig.oneConfigKeybind
        // For example, a bind made of key codes with no mouse buttons and mods of 0 returns those
        // codes as a set. Adding any mouse button or any nonzero modifier returns null, and a null
        // mouse list counts as having none.
        if (!bind.getMouseBtns().isNullOrEmpty() || bind.getMods() != 0) return null
        return bind.getKeyCodes()?.toSet()
    }

    /**
     * This is a JvmField lambda, so Java can call it directly. It passes the stable context first
     * and the volatile context last, with the HUD manager's stored gui size between them.
     */
    @JvmField
    val drawHuds: (RenderContext, RenderContext) -> Unit = { stable: RenderContext, volatile: RenderContext ->
        HudManager.render(stable, HudManager.guiScreenWidth, HudManager.guiScreenHeight, volatile)
    }

    private object ToastInput : GameInputLayer {
        /**
         * The order values 100 and -100 put toast input and HUD click input on opposite sides of
         * the layer ordering.
         */
        override val order = 100

        override fun consumeButton(button: Int, pressed: Boolean) =
            NotificationsRenderer.consumeMouseButton(button, pressed)

        /**
         * Scrolling is swallowed whenever the pointer is over a toast, whatever the scroll amounts
         * are.
         */
        override fun consumeScroll(x: Double, y: Double): Boolean = NotificationsRenderer.isPointerOverToast()
    }

    private object HudClickInput : GameInputLayer {
        override val order = -100

        override fun consumeButton(button: Int, pressed: Boolean) =
            HudFrameHooks.consumeButton(button, pressed)
    }

    private object Toasts : OverlayRenderer {
        /**
         * The overlay reports itself visible only while the notification count is above zero.
         */
        override val visible get() = NotificationsManager.getCount() > 0

        override fun prepare(guiWidth: Float, guiHeight: Float) = NotificationsRenderer.prepare(guiWidth, guiHeight)
        override fun draw(ctx: RenderContext) {
            NotificationsRenderer.draw(ctx)
        }
    }

    private object LegacyEvents : LegacyInputObserver {
        /**
         * Each drained mouse or keyboard batch is re-posted as a legacy input event.
         */
        override fun onDrainedMouse() = LegacyInputEvents.postMouse()
        override fun onDrainedKeyboard() = LegacyInputEvents.postKeyboard()
    }
}
