/*
 * Supplies the custom theme editor with a caption built from a translation key plus default
 * English text, and with the font folder actions.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.internal.ui.components.translated

@Composable
internal fun customThemeCaption() = ThemeCaption(
    translated("oneconfig.themes.caption.custom", "Make your own from any theme")
)

@Composable
internal fun customThemeFontFolderActions() = FontFolderActions()
