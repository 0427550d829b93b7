package org.melmevik.design.ui.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.design.ui.theme.UiContrast
import org.melmevik.design.ui.theme.UiTheme
import org.melmevik.design.ui.theme.controlRadius
import org.melmevik.design.ui.theme.pageSurface
import org.melmevik.design.ui.theme.toUiTheme

/**
 * The focus ring a theme paints on its focusable elements.
 */
@ExperimentalDesignUiApi
@Immutable
class PolyFocusRing private constructor(
    val color: Color,
    val gapColor: Color,
    val width: Dp,
    val gap: Dp,
    val cornerRadius: Dp,
) {
    /**
     * A stroke straddles its path, so the centerline sits the gap plus half the stroke outside the
     * edge. Example: gap 2, width 2 gives 3. An element radius of 6 then strokes at 9, and radius
     * 0 stays 0.
     */
    internal val offset: Dp
        get() = gap + width / 2f

    /** The stroke corner radius for an element whose own corner is [elementRadius] (square when 0). */
    internal fun strokeRadius(elementRadius: Dp): Dp =
        concentricRadius(elementRadius.value, offset.value).dp

    /**
     * Every call builds a new ring from the theme's current tokens. Nothing is cached.
     */
    @ExperimentalDesignUiApi
    companion object {
        /** The ring for [theme] at high contrast when [highContrast] is set, normal contrast otherwise. */
        @JvmStatic
        fun of(
            theme: PolyThemeData,
            highContrast: Boolean,
        ): PolyFocusRing = of(theme.toUiTheme(if (highContrast) UiContrast.High else UiContrast.Normal))

        /** The ring for an already-resolved [theme]. */
        @JvmStatic
        fun of(theme: UiTheme): PolyFocusRing =
            PolyFocusRing(
                theme.accent.ring,
                theme.pageSurface(),
                theme.ringWidth,
                FocusRingDefaults.gap,
                theme.controlRadius,
            )

        /** The active theme's ring, or null when no theme is active. */
        @JvmStatic
        val active: PolyFocusRing?
            get() = PolyTheme.active?.let { of(it, DesignUi.host.prefs.highContrast) }

        /** The design-system ring painted by the current Compose components, from the ambient host. */
        val current: PolyFocusRing
            /**
             * This reads the high-contrast pref from the ambient host, so a provided LocalPolyHost
             * wins. The active ring reads DesignUi.host and can be read outside composition.
             */
            @Composable
            get() = of(PolyTheme.current, DesignUi.current.prefs.highContrast)

        /**
         * Single source of truth for when a theme paints a focus ring:
         *
         * - [focused] — Compose focus-owner truth for this element;
         * - [keyboardMode] — the global keyboard-vs-pointer mode;
         * - [controllerActive] — a gamepad is currently producing input;
         * - [controllerDriven] — the *current key event* came from a gamepad.
         *
         * The ring shows only for a focused element in keyboard mode; while a gamepad is active, it
         * shows only when the current event is gamepad-driven.
         */
        internal fun shows(
            focused: Boolean,
            keyboardMode: Boolean,
            controllerActive: Boolean,
            controllerDriven: Boolean,
        ): Boolean = focused && keyboardMode && (controllerDriven || !controllerActive)
    }
}
