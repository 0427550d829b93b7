/*
 * Answers the design toolkit's host calls with OneConfig services. Nearly every member forwards
 * straight to a OneConfig singleton, and getters read live state on each access rather than
 * caching it. Toasts are sent as OneConfig notifications and handed back wrapped, so the caller
 * can poll or dismiss them later. Preferences go through the nested `Prefs` object, and the enum
 * mappings for sounds and tones are exhaustive `when` expressions that must be extended whenever
 * the toolkit adds a constant.
 */
package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.ui.graphics.Color
import net.kyori.adventure.text.Component
import org.melmevik.design.ui.components.StatusTone
import org.melmevik.design.ui.components.UiSound
import org.melmevik.design.ui.host.PolyAccent
import org.melmevik.design.ui.host.PolyHost
import org.melmevik.design.ui.host.PolyPrefs
import org.melmevik.design.ui.host.PolyToast
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.OneConfigPrefs
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.TextInputFocus
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.keybind.KeybindRecordingBus
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.siblingTheme
import org.melmevik.oneconfig.internal.ui.themes.syncNotificationTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.utils.v1.ClipboardHelper
import org.melmevik.oneconfig.utils.v1.Multithreading
import java.net.URI
import java.util.function.BooleanSupplier

/**
 * The [PolyHost] implementation, routing the toolkit's platform services to OneConfig:
 * screen narration + i18n ([Platform.screen] / [Platform.i18n]), accessibility preferences
 * ([Prefs]), toast notifications ([Notifications]), sounds ([UiSounds]), the accent
 * ([ThemeConfig]) and themes ([ThemeRegistry]).
 *
 * Every member is a thin delegation.
 */
object OneConfigPolyHost : PolyHost {

    // --- accessibility / i18n ------------------------------------------------------------

    override val narratorActive: Boolean
        get() = Platform.screen().narratorActive()

    override fun narrate(text: String, interrupt: Boolean) = Platform.screen().narrate(text, interrupt)

    /**
     * A result equal to the key itself is treated as untranslated and becomes null. For example,
     * if `translateString("menu.title")` returns "menu.title", the caller gets null and can fall
     * back to its own text.
     */
    override fun translate(key: String, vararg args: Any): String? =
        Platform.i18n().translateString(key, *args).takeIf { it != key }

    override fun wrapPlatformText(value: Any): Any? = Platform.compatibility().wrapPlatformComponent(value)

    override fun resolveComponent(component: Component): String =
        Platform.compatibility().resolveComponent(component)

    // --- external links --------------------------------------------------------------------

    override fun openLink(url: String): Boolean = DesktopHelper.browse(URI(url))

    // --- clipboard ---------------------------------------------------------------------------
    // Delegates to OneConfig's ClipboardHelper.

    override fun clipboardText(): String? = ClipboardHelper.getString()

    override fun setClipboardText(text: String) = ClipboardHelper.setString(text)

    // --- raw input names (key-capture chip labels) -------------------------------------------

    override fun keyName(key: Int): String = Platform.compatibility().keys().keyName(key)

    override fun mouseName(button: Int): String = Platform.compatibility().keys().mouseName(button)

    // --- platform / shaping hints ------------------------------------------------------------

    override fun isMac(): Boolean = DesktopHelper.isMac()

    override fun isWindows(): Boolean = DesktopHelper.isWindows()

    /** Whether the platform's screen supports backdrop glass. */
    override val supportsBackdropGlass: Boolean get() = Platform.screen().supportsBackdropGlass()

    override val pixelRatio: Float get() = Platform.screen().pixelRatio()

    override val surfaceRatio: Float get() = Platform.screen().surfaceRatio()

    // --- preferences ---------------------------------------------------------------------

    override val prefs: PolyPrefs get() = Prefs

    // --- notifications -------------------------------------------------------------------

    override fun showToast(text: String, tone: StatusTone, durationMillis: Long): PolyToast {
        // A positive duration is passed through, so 2500 gives a 2500 ms toast that is not
        // persistent. Zero or a negative value makes `takeIf` yield null, which sets the duration
        // to 4_000 and marks the notification persistent.
        val note = Notifications.send(
            title = text,
            description = "",
            type = notificationType(tone),
            duration = durationMillis.takeIf { it > 0 } ?: 4_000L,
            persistent = durationMillis <= 0,
        )
        // The caller only receives the wrapper, which keeps the exact `Notification` instance that
        // was sent.
        return NotificationToast(note)
    }

    /**
     * Holds the one notification sent by `showToast` so later calls refer to that instance.
     * `isShowing` compares by identity, so two toasts with the same text are never mistaken for
     * each other.
     */
    private class NotificationToast(private val notification: Notification) : PolyToast {
        // identity-compare against the active notifications.
        override val isShowing: Boolean
            get() = NotificationsManager.active.any { it === notification }

        /**
         * Dismisses only the wrapped notification, not other toasts with equal content.
         */
        override fun dismiss() = Notifications.dismiss(notification)
    }

    // --- overlay re-anchor ---------------------------------------------------------------

    // The current screen, used as the screen identity.
    override fun screenKey(): Any? = Platform.screen().current()

    // --- sound ---------------------------------------------------------------------------

    override fun playSound(sound: UiSound) {
        // Without an `else`, this `when` expression must cover every `UiSound` case, so a new
        // toolkit sound fails to compile until it is mapped here.
        val event = when (sound) {
            UiSound.Click -> UiSoundEvent.CLICK
            UiSound.Open -> UiSoundEvent.OPEN
            UiSound.Close -> UiSoundEvent.CLOSE
            UiSound.SliderTick -> UiSoundEvent.SLIDER_TICK
            UiSound.HudSelect -> UiSoundEvent.HUD_SELECT
            UiSound.HudDragStart -> UiSoundEvent.HUD_DRAG_START
            UiSound.HudDragEnd -> UiSoundEvent.HUD_DRAG_END
            UiSound.HudResizeStart -> UiSoundEvent.HUD_RESIZE_START
            UiSound.HudResizeEnd -> UiSoundEvent.HUD_RESIZE_END
        }
        UiSounds.play(event)
    }

    // --- accent --------------------------------------------------------------------------

    override val accent: PolyAccent
        get() {
            // Read on each access, so a changed accent setting shows up on the next read. `end` is
            // null whenever gradients are disabled, even if `gradientArgb` holds a value, which
            // gives a single-colour accent.
            val settings = ThemeConfig.accentColor
            return PolyAccent(
                color = Color(settings.argb),
                end = if (settings.gradientEnabled) Color(settings.gradientArgb) else null,
                chroma = settings.chroma,
            )
        }

    // --- themes ----------------------------------------------------------------------------

    override val activeTheme: UITheme? get() = ThemeRegistry.activeTheme

    override fun activateTheme(theme: UITheme) = ThemeRegistry.activate(theme)

    override fun ensureThemeLoaded() {
        // The registry is initialised before anything is loaded from it.
        ThemeRegistry.init()
        // Config is loaded only while no theme is active, so a theme already chosen via
        // `activateTheme` is not overwritten on later calls.
        if (ThemeRegistry.activeTheme == null) ThemeRegistry.loadFromConfig()
    }

    override fun themeShown(theme: UITheme) = syncNotificationTheme(theme)

    override fun themeSibling(theme: UITheme, light: Boolean): UITheme = siblingTheme(theme, light)

    // --- keybind capture -------------------------------------------------------------------

    override val isCapturingInput: Boolean get() = KeybindRecordingBus.isRecording()

    /**
     * Registers the supplier with `KeybindManager` immediately.
     */
    override fun addInputCapture(capture: BooleanSupplier): AutoCloseable {
        KeybindManager.addInputCapture(capture)
        // Closing the handle removes that same supplier instance, so each call needs its own
        // handle to undo exactly what it added.
        return AutoCloseable { KeybindManager.removeInputCapture(capture) }
    }

    // --- TextFields ----------------------------------------------------------------------
    // Reports text-input focus to TextInputFocus.

    override fun onTextInputFocus(owner: Any, focused: Boolean) {
        // Focus is tracked per `owner`, so every `focused = true` call should be matched by a
        // `false` call with the same owner object.
        if (focused) TextInputFocus.acquire(owner) else TextInputFocus.release(owner)
    }

    // --- async work --------------------------------------------------------------------------
    // Routed through OneConfig's Multithreading executor.

    override fun runAsync(task: Runnable) {
        // Returns without waiting, and the task then runs on the `Multithreading` executor.
        Multithreading.submit(task)
    }

    /** Uses the default [PolyHost] text resolution. */
    override fun resolveText(value: Any): String? = super.resolveText(value)

    // --- preferences impl ----------------------------------------------------------------

    private object Prefs : PolyPrefs {
        // Each getter reads `OneConfigPrefs` at call time, so a caller holding `prefs` sees
        // setting changes without fetching it again.
        override val animationsEnabled: Boolean get() = OneConfigPrefs.animationsEnabled
        override val reducedMotion: Boolean get() = OneConfigPrefs.reducedMotion
        override val reduceTransparency: Boolean get() = OneConfigPrefs.reduceTransparency
        override val backgroundBlur: Boolean get() = OneConfigPrefs.backgroundBlur
        override val uiScale: Float get() = OneConfigPrefs.uiScale
    }
}

/**
 * Neutral has no plain notification counterpart here and is shown as `PROGRESS`. The other tones
 * map by meaning, with `Danger` becoming `ERROR`. The exhaustive `when` forces a mapping for any
 * new tone.
 */
private fun notificationType(tone: StatusTone): NotificationType = when (tone) {
    StatusTone.Neutral -> NotificationType.PROGRESS
    StatusTone.Info -> NotificationType.INFO
    StatusTone.Success -> NotificationType.SUCCESS
    StatusTone.Warning -> NotificationType.WARNING
    StatusTone.Danger -> NotificationType.ERROR
}
