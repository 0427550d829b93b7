@file:JvmName("HudCustomFontsKt")

package org.melmevik.oneconfig.internal.ui.hud

import org.melmevik.design.ui.theme.FontFace
import org.melmevik.oneconfig.api.hud.v1.Font
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.internal.ui.screens.fontChoices
import kotlin.math.abs

/**
 * Picks the face closest to the requested [weight] and [italic] style from already loaded [faces].
 *
 * A face of the same style beats a style switch, then the nearest weight wins; ties go to the
 * heavier face when asking for a weight of 400 or more, else to the lighter one.
 */
internal fun pickHudFace(faces: List<FontFace>, weight: Int, italic: Boolean): FontFace? =
    faces.minWithOrNull(
        compareBy(
            { it.italic != italic },
            { abs(it.weight - weight) },
            { if (weight >= 400) -it.weight else it.weight },
        ),
    )

/** The stored font choice of a HUD: a builtin font when no family is set, else the family. */
internal fun hudFontChoice(hud: Hud): HudFontChoice =
    if (hud.fontFamily.isEmpty()) HudFontChoice.Builtin(hud.font) else HudFontChoice.Family(hud.fontFamily)

/** The picker candidates: every builtin font, then the family choices from [fontChoices]. */
internal fun hudFontChoices(families: List<String>, picked: HudFontChoice? = null): List<HudFontChoice> =
    Font.entries.map(HudFontChoice::Builtin) +
        fontChoices(families, (picked as? HudFontChoice.Family)?.name).map(HudFontChoice::Family)

/** The label shown for a choice: the builtin font's name or the family name. */
internal fun hudFontLabel(choice: HudFontChoice): String = when (choice) {
    is HudFontChoice.Builtin -> choice.font.name
    is HudFontChoice.Family -> choice.name
}

/** Applies a pick to the HUD: builtin clears the family, family sets it. */
internal fun applyHudFontChoice(hud: Hud, choice: HudFontChoice) {
    // Picking a family leaves hud.font as it was, so the last builtin font stays set alongside the
    // family.
    when (choice) {
        is HudFontChoice.Builtin -> {
            hud.font = choice.font
            // An empty family is what hudFontChoice reads back as Builtin, so the stored pick
            // round-trips to this same choice.
            hud.fontFamily = ""
        }
        is HudFontChoice.Family -> hud.fontFamily = choice.name
    }
}
