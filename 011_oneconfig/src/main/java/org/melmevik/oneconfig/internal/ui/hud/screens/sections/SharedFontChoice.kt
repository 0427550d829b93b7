package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.hud.applyHudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoice
import org.melmevik.oneconfig.internal.ui.hud.hudFontChoices
import org.melmevik.oneconfig.internal.ui.hud.hudFontLabel
import org.melmevik.oneconfig.internal.ui.hud.HudFontChoice
import org.melmevik.oneconfig.internal.ui.themes.UiFonts

/** Font choice, offered from the registered font families. */
internal class SharedFontChoice : SharedChoice<HudFontChoice>(
    "font",
    "Font",
    SharedSection.Text,
    values = emptyList(),
    name = ::hudFontLabel,
    icon = null,
    read = ::hudFontChoice,
    write = ::applyHudFontChoice,
) {
    // Built from the registered families each time it is read.
    override val values: List<HudFontChoice> get() = hudFontChoices(UiFonts.families)

    override fun choices(huds: Collection<Hud>): List<HudFontChoice> {
        // Families are read on every call, so fonts registered later are offered too.
        val families = UiFonts.families
        // Pass the selection's shared font, if any, along with the families.
        val value = (resolve(huds) as? SharedValue.Single)?.value
        // A mixed selection passes null, so no shared font is passed along with the families.
        return hudFontChoices(families, value)
    }

    /**
     * Wraps a bare family name as a Family choice and writes it to every Hud in one snapshot.
     */
    fun applyFamily(huds: Collection<Hud>, family: String) =
        apply(huds, HudFontChoice.Family(family))
}
