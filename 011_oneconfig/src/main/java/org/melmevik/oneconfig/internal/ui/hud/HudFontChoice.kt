package org.melmevik.oneconfig.internal.ui.hud

import org.melmevik.oneconfig.api.hud.v1.Font

/**
 * A HUD font-picker choice: a [Builtin] font or a custom font [Family] by name.
 */
sealed interface HudFontChoice {
    /**
     * Data classes, so choices with the same font or name are equal.
     */
    data class Builtin(val font: Font) : HudFontChoice
    data class Family(val name: String) : HudFontChoice
}
