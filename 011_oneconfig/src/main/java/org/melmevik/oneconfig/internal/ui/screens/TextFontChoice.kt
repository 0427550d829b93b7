/*
 * Models a text font choice as either a bundled CustomFont or a font family named by string.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.themes.CustomFont

internal sealed interface TextFontChoice {
    data class Builtin(val font: CustomFont) : TextFontChoice
    data class Family(val name: String) : TextFontChoice
}
