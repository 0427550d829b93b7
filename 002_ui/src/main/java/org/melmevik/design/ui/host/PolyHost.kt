package org.melmevik.design.ui.host

import androidx.compose.runtime.Stable
import java.util.function.BooleanSupplier
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.components.StatusTone
import org.melmevik.design.ui.components.UiSound
import org.melmevik.design.ui.internal.themes.UITheme

/**
 * The platform bridge.
 *
 * Host-dependent passthroughs ([resolveText], [openLink], [clipboardText],
 * [translate], [keyName]…) default to no-op, `null` or plain fallbacks here;
 * a host overrides the ones it supports.
 *
 * [Stable]: covered by `@InternalDesignUiApi`. Obtain the default instance from
 * [PolyHost.Default].
 */
@InternalDesignUiApi
@Stable
public interface PolyHost {

    /** Whether the host's narrator is active. */
    public val narratorActive: Boolean get() = false

    /** Speaks [text]; [interrupt] cuts off anything currently being read. */
    public fun narrate(text: String, interrupt: Boolean) {}

    /** Resolves translation [key] with [args], or `null` when no translation is available. */
    public fun translate(key: String, vararg args: Any): String? = null

    /** Resolves a text reference to its display string, or `null` when the host cannot. */
    public fun resolveText(value: Any): String? = null

    /** Wraps [value] as a platform text object, or `null` when not host-backed. */
    public fun wrapPlatformText(value: Any): Any? = null

    /** Resolves an Adventure [Component] to its plain-text value. */
    public fun resolveComponent(component: Component): String =
        PlainTextComponentSerializer.plainText().serialize(component)

    /**
     * Opens [url] in the default browser. Returns whether the host will actually
     * attempt to open it.
     */
    public fun openLink(url: String): Boolean = false

    /** The system clipboard's text, or `null` when empty/unavailable. */
    public fun clipboardText(): String? = null

    /**
     * The default drops the text, so with no host override a following clipboardText() still
     * returns null rather than what was just set.
     */
    public fun setClipboardText(text: String): Unit = Unit

    /** The display name for [key]; the key code itself by default. */
    public fun keyName(key: Int): String = key.toString()

    /** The display name for mouse [button], e.g. `Mouse 1` for button `0`. */
    public fun mouseName(button: Int): String = "Mouse ${button + 1}"

    /** Whether the host runs on macOS. */
    public fun isMac(): Boolean = false

    /** Whether the host runs on Windows. */
    public fun isWindows(): Boolean = false

    /** Whether the host can render a live backdrop blur beneath a surface. */
    public val supportsBackdropGlass: Boolean get() = false

    /** The host's paint-pixels-per-logical-pixel ratio. */
    public val pixelRatio: Float get() = 1f

    /** The point-to-pixel ratio of the mounted surface. */
    public val surfaceRatio: Float get() = 1f

    /** The user's interaction preferences. */
    public val prefs: PolyPrefs get() = PolyPrefs

    /**
     * Presents [text] as a host-rendered toast tinted by [tone], or `null` when the
     * host offers no toast channel.
     */
    public fun showToast(text: String, tone: StatusTone, durationMillis: Long): PolyToast? = null

    /**
     * An identity for the screen the host is currently mounted on, or `null` when
     * the host has no screen notion.
     */
    public fun screenKey(): Any? = null

    /** Plays [sound]; hosts map it to their own assets. */
    public fun playSound(sound: UiSound): Unit = Unit

    /** The user's accent. */
    public val accent: PolyAccent get() = PolyAccent.Default

    /** The theme currently active on the host, or `null` when none. */
    public val activeTheme: UITheme? get() = null

    /** Activates [theme] on the host. */
    public fun activateTheme(theme: UITheme): Unit = Unit

    /** Makes sure the host's theme is loaded before it is used. */
    public fun ensureThemeLoaded(): Unit = Unit

    /** The mounted screen is showing [theme]. */
    public fun themeShown(theme: UITheme): Unit = Unit

    /** The host's paired light/dark sibling of [theme] (`light = true` for the light one), or `null` to keep it. */
    public fun themeSibling(theme: UITheme, light: Boolean): UITheme? = null

    /** Whether the host is currently capturing input. */
    public val isCapturingInput: Boolean get() = false

    /**
     * Registers [capture] as an input-capture source; closing the returned handle
     * removes it. The default returns a no-op handle.
     */
    @Suppress("RedundantSamConstructor")
    public fun addInputCapture(capture: BooleanSupplier): AutoCloseable = AutoCloseable {}

    /** Reports that [owner]'s text input gained or lost focus. */
    public fun onTextInputFocus(owner: Any, focused: Boolean): Unit = Unit

    /** Runs [task] off the calling thread; the default spawns a daemon thread. */
    public fun runAsync(task: Runnable) {
        // A daemon thread does not keep the JVM alive at exit, so a pending task may be cut off at
        // shutdown. Each call starts a new thread with no pooling, and an exception thrown by task
        // ends only that thread.
        Thread(task).apply { isDaemon = true }.start()
    }

    /**
     * The companion implements every member with the interface defaults, so the bare name PolyHost
     * used as a value is this fallback host: no narration, no clipboard, no toasts, links never
     * opened, ratios of 1. Hosts override only the members they back and inherit the rest.
     */
    @InternalDesignUiApi
    public companion object Default : PolyHost
}
