package org.melmevik.oneconfig.internal.ui.hud

import org.melmevik.oneconfig.api.hud.v1.internal.HudFontResolver

/**
 * The [HudFontResolver] backed by [HudCustomFonts]: resolves a family at a weight and style to a face
 * key, or `null` when no face is available.
 */
class HudFontFaces : HudFontResolver {
    /**
     * The first call for a family starts its background load and returns null until faces arrive.
     */
    override fun resolve(family: String, weight: Int, italic: Boolean): String? =
        HudCustomFonts.resolve(family, weight, italic)
}
