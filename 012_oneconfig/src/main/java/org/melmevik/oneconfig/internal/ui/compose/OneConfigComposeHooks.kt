/*
 * Plugs OneConfig's toast notifications and HUD click handling into the shared ComposeHost as game
 * input layers, and registers the toasts as an overlay renderer. install() registers everything
 * and also ties font changes to HUD invalidation. drawHuds is a ready-made callback that renders
 * the HUDs at HudManager's own GUI size. modifierTapKeys derives, from the current keybind, which
 * plain keys count as the OneConfig shortcut.
 */
package org.melmevik.oneconfig.internal.ui.compose

import org.melmevik.compose.host.ComposeHost
import org.melmevik.compose.host.GameInputLayer
import org.melmevik.compose.host.OverlayRenderer
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.notifications.v1.NotificationsRenderer
import org.melmevik.oneconfig.api.ui.v1.platform.HudFrameHooks
import org.melmevik.oneconfig.internal.OneConfigConfig

internal object OneConfigComposeHooks {
    private object ToastInput : GameInputLayer {
        /**
         * The order of 100 here versus -100 on HudClickInput ranks the toast layer and the
         * HUD-click layer relative to each other inside ComposeHost.
         */
        override val order = 100

        override fun consumeButton(button: Int, pressed: Boolean): Boolean =
            NotificationsRenderer.consumeMouseButton(button, pressed)

        /**
         * Scroll deltas are ignored: any scroll is consumed whenever the pointer is over a toast.
         */
        override fun consumeScroll(x: Double, y: Double): Boolean =
            NotificationsRenderer.isPointerOverToast()
    }

    private object HudClickInput : GameInputLayer {
        override val order = -100
        override fun consumeButton(button: Int, pressed: Boolean): Boolean =
            HudFrameHooks.consumeButton(button, pressed)
    }

    private object Toasts : OverlayRenderer {
        /**
         * The overlay is visible only while at least one notification exists, so an empty queue
         * skips preparing and drawing.
         */
        override val visible get() = NotificationsManager.count > 0
        override fun prepare(guiWidth: Float, guiHeight: Float) =
            NotificationsRenderer.prepare(guiWidth, guiHeight)

        override fun draw(ctx: RenderContext) = NotificationsRenderer.draw(ctx)
    }

    @JvmField
    val drawHuds: (RenderContext, RenderContext) -> Unit = { stable, context ->
        HudManager.render(stable, HudManager.guiScreenWidth, HudManager.guiScreenHeight, context)
    }

    fun install() {
        ComposeHost.addGameInput(ToastInput)
        ComposeHost.addGameInput(HudClickInput)
        ComposeHost.addOverlay(Toasts)
        // A font change marks the HUDs invalid so they are rebuilt with the new fonts.
        ComposeHost.onFontsChanged { HudManager.invalidate() }
    }

    /**
     * Key codes of the OneConfig keybind when it has neither mouse buttons nor modifiers.
     * `null` means modifier mode (or "no key bound").
     */
    val modifierTapKeys: Set<Int>?
        get() {
            val bind = OneConfigConfig.oneConfigKeybind
            // A bind with keyCodes [42], no mouse buttons and mods 0 yields {42}. The same bind
            // with any nonzero mods yields null, as does a bind whose keyCodes is null.
            val isModifierMode = bind.mouseBtns?.isNotEmpty() == true || bind.mods != 0
            return if (isModifierMode) null else bind.keyCodes?.toSet()
        }
}
