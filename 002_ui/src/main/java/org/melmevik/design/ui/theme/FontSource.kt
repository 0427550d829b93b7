package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Where a slot's resolved font came from.
 */
@ExperimentalDesignUiApi
enum class FontSource {
    /** Files inside the theme folder. */
    ThemeFolder,

    /** Files in the fonts folder. */
    FontsFolder,

    /** An installed system family. */
    SystemFonts,

    /** The kit's bundled default. */
    Bundled,
}
