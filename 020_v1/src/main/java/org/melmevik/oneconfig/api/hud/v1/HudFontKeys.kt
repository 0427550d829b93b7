package org.melmevik.oneconfig.api.hud.v1

/**
 * Font keys for each distinct bold/italic combination of one family.
 */
public data class HudFontKeys(
    val regular: String,
    val bold: String,
    val italic: String,
    val boldItalic: String,
) {
    /**
     * The key for a requested bold/italic mix.
     */
    public fun pick(bold: Boolean, italic: Boolean): String = when {
        // Both flags are checked first; otherwise the bold branch alone would catch a bold italic
        // request.
        bold && italic -> boldItalic
        bold -> this.bold
        italic -> this.italic
        else -> regular
    }
}
