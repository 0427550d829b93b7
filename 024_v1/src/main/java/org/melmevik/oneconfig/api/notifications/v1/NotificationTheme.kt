package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.melmevik.compose.render.PolyColor

/**
 * The look of the toasts drawn over the game. The UI mirrors its active theme into it ([set]); until then a dark
 * look applies. Held as Compose state, so the toasts redraw when it changes.
 */
object NotificationTheme {
    /** The colours, fonts and radii given to [set]. */
    internal class Look(
        val background: PolyColor,
        val border: PolyColor,
        val title: PolyColor,
        val body: PolyColor,
        val accent: PolyColor,
        val toast: PolyColor,
        val accentText: PolyColor,
        val toastTitle: PolyColor,
        val headingFont: String?,
        val smallFont: String?,
        val radiusLarge: Float,
        val radiusMedium: Float,
        val radiusPill: Float,
        val success: PolyColor,
        val error: PolyColor,
        val warning: PolyColor,
        val info: PolyColor,
        val onSuccess: PolyColor,
        val onError: PolyColor,
        val onWarning: PolyColor,
        val onInfo: PolyColor,
    )

    internal var look by mutableStateOf(
        Look(
            background = PolyColor(0xF0202328.toInt()),
            border = PolyColor(0xFF3A3F47.toInt()),
            title = PolyColor(0xFFF2F4F7.toInt()),
            body = PolyColor(0xFFB4BAC4.toInt()),
            accent = PolyColor(0xFF3B82F6.toInt()),
            toast = PolyColor(0xF0181A1E.toInt()),
            accentText = PolyColor(0xFFFFFFFF.toInt()),
            toastTitle = PolyColor(0xFFF2F4F7.toInt()),
            headingFont = null,
            smallFont = null,
            radiusLarge = 12f,
            radiusMedium = 8f,
            radiusPill = 3f,
            success = PolyColor(0xFF22C55E.toInt()),
            error = PolyColor(0xFFEF4444.toInt()),
            warning = PolyColor(0xFFF59E0B.toInt()),
            info = PolyColor(0xFF60A5FA.toInt()),
            onSuccess = PolyColor(0xFF000000.toInt()),
            onError = PolyColor(0xFFFFFFFF.toInt()),
            onWarning = PolyColor(0xFF000000.toInt()),
            onInfo = PolyColor(0xFF000000.toInt()),
        ),
    )
        private set

    /** The icon folder under the icon root that toast icons are taken from first (e.g. "minecraft"), or null. */
    internal var iconFolder: String? by mutableStateOf(null)
        private set

    /** The alpha of a disabled action button. */
    internal var disabledAlpha: Float by mutableStateOf(0.5f)
        private set

    /** The colour that marks a notification of [type]: its icon, progress bar and primary button. */
    @JvmStatic
    fun accentFor(type: NotificationType): PolyColor = look.let {
        when (type) {
            NotificationType.INFO -> it.info
            NotificationType.SUCCESS -> it.success
            NotificationType.ERROR -> it.error
            NotificationType.WARNING -> it.warning
            NotificationType.PROGRESS -> it.accent
        }
    }

    /** The text colour drawn on a fill of [accentFor] ([type]). */
    internal fun onAccentFor(type: NotificationType): PolyColor = look.let {
        when (type) {
            NotificationType.INFO -> it.onInfo
            NotificationType.SUCCESS -> it.onSuccess
            NotificationType.ERROR -> it.onError
            NotificationType.WARNING -> it.onWarning
            NotificationType.PROGRESS -> it.accentText
        }
    }

    /** Sets the toasts' look; fonts are FontManager keys (null: the default font), radii are in GUI pixels. */
    @JvmStatic
    fun set(
        background: PolyColor,
        border: PolyColor,
        title: PolyColor,
        body: PolyColor,
        accent: PolyColor,
        toast: PolyColor,
        accentText: PolyColor,
        toastTitle: PolyColor,
        headingFont: String?,
        smallFont: String?,
        radiusLarge: Float,
        radiusMedium: Float,
        radiusPill: Float,
        success: PolyColor,
        error: PolyColor,
        warning: PolyColor,
        info: PolyColor,
        onSuccess: PolyColor,
        onError: PolyColor,
        onWarning: PolyColor,
        onInfo: PolyColor,
    ) {
        look = Look(
            background, border, title, body, accent, toast, accentText, toastTitle, headingFont, smallFont,
            radiusLarge, radiusMedium, radiusPill, success, error, warning, info, onSuccess, onError, onWarning, onInfo,
        )
    }

    /** Takes toast icons from [folder] under the icon root first, or from the root alone when null. */
    @JvmStatic
    fun useIconFolder(folder: String?) {
        iconFolder = folder
    }

    @JvmStatic
    fun useDisabledAlpha(alpha: Float) {
        disabledAlpha = alpha
    }
}
