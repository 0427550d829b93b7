package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * Raw ARGB colors for both schemes, status hues and the Minecraft formatting colors.
 */
object Palette {
    /**
     * 0xFFFFFFFF exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the 32 bits and
     * yields -1.
     */
    @JvmField val WHITE: Int = 0xFFFFFFFF.toInt()
    @JvmField val BLACK: Int = 0xFF000000.toInt()

    /**
     * ACCENT_DEFAULT and BRAND_MELMEVIK hold the same color but are separate tokens, so editing
     * one leaves the other.
     */
    @JvmField val ACCENT_DEFAULT: Int = 0xFF405DFFL.toInt()
    @JvmField val BRAND_MELMEVIK: Int = 0xFF405DFFL.toInt()

    // ===== DARK =====
    @JvmField val DARK_WELL: Int = 0xFF1F262CL.toInt()
    /**
     * The top byte is alpha; every scheme color here uses FF, fully opaque.
     */
    @JvmField val DARK_PAGE: Int = 0xFF11171CL.toInt()
    @JvmField val DARK_CHROME: Int = 0xFF141B21L.toInt()
    @JvmField val DARK_SURFACE: Int = 0xFF171F24L.toInt()
    @JvmField val DARK_CONTROL: Int = 0xFF1A2229L.toInt()
    // Dark surfaces have no overlay step above control, equal to control.
    @JvmField val DARK_OVERLAY: Int = 0xFF1A2229L.toInt()
    @JvmField val DARK_TEXT: Int = 0xFFD5DBFFL.toInt()
    @JvmField val DARK_TEXT_SECONDARY: Int = 0xFF959CBAL.toInt()
    @JvmField val DARK_LINK: Int = 0xFF6F99FFL.toInt()
    @JvmField val DARK_SHADOW: Int = 0xFF02040AL.toInt()
    @JvmField val DARK_SCRIM: Int = 0xFF05080BL.toInt()
    // ===== LIGHT =====
    @JvmField val LIGHT_WELL: Int = 0xFFC0C7E2L.toInt()
    @JvmField val LIGHT_PAGE: Int = 0xFFD0D7F3L.toInt()
    @JvmField val LIGHT_CHROME: Int = 0xFFC8CFEBL.toInt()
    @JvmField val LIGHT_SURFACE: Int = 0xFFE2E6F8L.toInt()
    @JvmField val LIGHT_CONTROL: Int = 0xFFE8EBF9L.toInt()
    @JvmField val LIGHT_OVERLAY: Int = 0xFFEEF0FBL.toInt()
    @JvmField val LIGHT_TEXT: Int = 0xFF1B2236L.toInt()
    @JvmField val LIGHT_TEXT_SECONDARY: Int = 0xFF3D4560L.toInt()
    @JvmField val LIGHT_LINK: Int = 0xFF2630D4L.toInt()
    /**
     * Light shadow, scrim and text share one color and differ only by name.
     */
    @JvmField val LIGHT_SHADOW: Int = 0xFF1B2236L.toInt()
    @JvmField val LIGHT_SCRIM: Int = 0xFF1B2236L.toInt()

    // ===== STATUS (fill, ink on the fill, and dark/light scheme variants) =====
    @JvmField val STATUS_DANGER_FILL: Int = 0xFFD93637L.toInt()
    /**
     * Ink is drawn on the matching fill; only the warning ink is dark.
     */
    @JvmField val STATUS_DANGER_INK: Int = 0xFFFFFFFFL.toInt()
    @JvmField val STATUS_DANGER_DARK: Int = 0xFFFB7971L.toInt()
    @JvmField val STATUS_DANGER_LIGHT: Int = 0xFF971A1EL.toInt()
    @JvmField val STATUS_SUCCESS_FILL: Int = 0xFF00864FL.toInt()
    @JvmField val STATUS_SUCCESS_INK: Int = 0xFFFFFFFFL.toInt()
    @JvmField val STATUS_SUCCESS_DARK: Int = 0xFF19B66FL.toInt()
    @JvmField val STATUS_SUCCESS_LIGHT: Int = 0xFF005932L.toInt()
    @JvmField val STATUS_WARNING_FILL: Int = 0xFFFFA908L.toInt()
    @JvmField val STATUS_WARNING_INK: Int = 0xFF1B2236L.toInt() // dark ink on the amber fill
    @JvmField val STATUS_WARNING_DARK: Int = 0xFFDC9100L.toInt()
    @JvmField val STATUS_WARNING_LIGHT: Int = 0xFF6C4500L.toInt()
    @JvmField val STATUS_INFO_FILL: Int = 0xFF007DAFL.toInt()
    @JvmField val STATUS_INFO_INK: Int = 0xFFFFFFFFL.toInt()
    @JvmField val STATUS_INFO_DARK: Int = 0xFF00AAECL.toInt()
    @JvmField val STATUS_INFO_LIGHT: Int = 0xFF005375L.toInt()

    // ===== MC (Minecraft formatting colors, non-scheme) =====
    @JvmField val MC_0: Int = 0xFF000000.toInt() // Black
    /**
     * The names follow the sixteen formatting codes, 0–9 then A–F, in order.
     */
    @JvmField val MC_1: Int = 0xFF0000AAL.toInt() // Dark Blue
    @JvmField val MC_2: Int = 0xFF00AA00L.toInt() // Dark Green
    @JvmField val MC_3: Int = 0xFF00AAAAL.toInt() // Dark Aqua
    @JvmField val MC_4: Int = 0xFFAA0000L.toInt() // Dark Red
    @JvmField val MC_5: Int = 0xFFAA00AAL.toInt() // Dark Purple
    @JvmField val MC_6: Int = 0xFFFFAA00L.toInt() // Gold
    @JvmField val MC_7: Int = 0xFFAAAAAAL.toInt() // Gray
    @JvmField val MC_8: Int = 0xFF555555L.toInt() // Dark Gray
    @JvmField val MC_9: Int = 0xFF5555FFL.toInt() // Blue
    @JvmField val MC_A: Int = 0xFF55FF55L.toInt() // Green
    @JvmField val MC_B: Int = 0xFF55FFFFL.toInt() // Aqua
    @JvmField val MC_C: Int = 0xFFFF5555L.toInt() // Red
    @JvmField val MC_D: Int = 0xFFFF55FFL.toInt() // Light Purple
    @JvmField val MC_E: Int = 0xFFFFFF55L.toInt() // Yellow
    @JvmField val MC_F: Int = 0xFFFFFFFFL.toInt() // White
}
