/*
 * Stateless function object that labels a CustomFont by delegating to fontLabel.
 */
package org.melmevik.oneconfig.internal.ui.screens

private object CustomThemeEditorFontLabel : (org.melmevik.oneconfig.internal.ui.themes.CustomFont) -> String {
    override fun invoke(font: org.melmevik.oneconfig.internal.ui.themes.CustomFont) = fontLabel(font)
}
