package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.LocalTheme
import kotlin.math.abs

/** Sizing, timing, and sound defaults for [RadialMenu]. */
@ExperimentalDesignUiApi
object RadialMenuDefaults {
    /**
     * Duration of the menu's open/close fade in milliseconds.
     */
    @JvmField
    val fadeMillis: Int = 120

    /**
     * Smallest diameter the dial is allowed to shrink to.
     */
    val minDiameter: Dp = 240.dp

    /**
     * Largest diameter the dial grows to.
     */
    val maxDiameter: Dp = 340.dp

    /**
     * Share of the window given to the dial.
     */
    @JvmField
    val windowShare: Float = 0.34f

    /**
     * Default sounds.
     */
    val sounds: RadialMenuSounds = RadialMenuSounds()

    /**
     * All sounds muted.
     */
    val silent: RadialMenuSounds = RadialMenuSounds(open = null, highlight = null, select = null, dismiss = null)

    /**
     * The host's render scale.
     * An unknown, non-positive, or non-finite scale reads as `1` rather than throwing.
     */
    val pixelRatio: Float
        get() {
            // Reading the host can throw; any failure falls back to 1.
            val scale = runCatching { DesignUi.host.pixelRatio }.getOrDefault(1f)
            // NaN fails the positive check and infinity fails the MAX_VALUE bound, so both become
            // 1.
            return scale.takeIf { it > 0f && abs(it) <= Float.MAX_VALUE } ?: 1f
        }

    /**
     * True when the active theme is PolyGlass and the host supports backdrop glass.
     */
    val glass: Boolean
        @Composable get() {
            val host = DesignUi.current
            val theme = LocalTheme.current
            // The && short-circuits, so the host capability is read only under a PolyGlass theme,
            // and a throw there counts as unsupported.
            return theme.isPolyGlass && runCatching { host.supportsBackdropGlass }.getOrDefault(false)
        }

    /**
     * The footer for [input]: how to cancel out of the dial.
     */
    fun hint(input: RadialMenuInput): String = when (input) {
        RadialMenuInput.Pointer -> layoutString(
            key = "oneconfig.ui.radial.hint.pointer",
            fallback = "Esc to cancel",
        )

        RadialMenuInput.Steered -> layoutString(
            key = "oneconfig.ui.radial.hint.steered",
            fallback = "Right click to cancel",
        )
    }

    /**
     * The keypad guide for keyed aiming; lists only the number keys that [count] items can use.
     */
    fun numberHint(count: Int): String {
        // For example, a count of 5 gives "1-5", and a count of zero or below still shows "1".
        val keys = when {
            // Counts at or above MAX_NUMBER_KEYS list the whole key row instead of a range.
            count >= MAX_NUMBER_KEYS -> "1-9, 0"
            count <= 1 -> "1"
            else -> "1-$count"
        }
        // The keys text fills the %s slot in the default string.
        return layoutString(
            key = "oneconfig.ui.radial.hint.numbers",
            fallback = "Keys %s pick, Esc cancels",
            keys,
        )
    }
}
