package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.ThemeCodec

/**
 * Converts [ThemeFile] to and from shareable text codes.
 */
@ExperimentalDesignUiApi
public object ThemeCodes {
    /** Encodes [theme] as a text code. */
    @JvmStatic
    public fun encode(theme: ThemeFile): String = ThemeCodec.encode(theme)

    /** Decodes a text code into a [ThemeFile]. */
    @JvmStatic
    public fun decode(code: String): ThemeFile = ThemeCodec.decode(code)

    /**
     * Decodes an OC-1 code into a [ThemeFile] with the given [id].
     */
    @JvmStatic
    public fun importOc1(code: String, id: String): ThemeFile = ThemeCodec.importOc1(code, id)
}
