/*
 * Supplies the deprecated composable that wraps content in a theme by forwarding to
 * ProvidePolyTheme. The old theme type is converted with toKit on the way in. A second,
 * content-only overload exists so that already compiled callers of the first signature still link,
 * while new source code cannot call it.
 */
@file:JvmName("OneConfigThemeKt")

package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * @see ProvidePolyTheme
 */
@Suppress("UNUSED")
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.theme.ProvidePolyTheme. This will be removed in a later release.",
    ReplaceWith("ProvidePolyTheme(theme = theme, scaleToUi = scaleToUi, content = content)", "org.melmevik.design.ui.theme.ProvidePolyTheme"),
)
@ExperimentalOneConfigUiApi
@Composable
fun ProvideOneConfigTheme(
    theme: OneConfigUITheme? = null,
    scaleToUi: Boolean = false,
    content: @Composable () -> Unit,
) {
    // A null theme stays null through the safe call, while scaleToUi and content are passed
    // through unchanged.
    ProvidePolyTheme(
        theme = theme?.toKit(),
        scaleToUi = scaleToUi,
        content = content,
    )
}

/**
 * Default arguments do not add a content-only JVM method, so this overload keeps that signature
 * and calls the main overload with its default values; the ERROR level blocks new source uses
 * only.
 */
@Deprecated("This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.", level = DeprecationLevel.ERROR)
@ExperimentalOneConfigUiApi
@Composable
fun ProvideOneConfigTheme(
    content: @Composable () -> Unit,
) = ProvideOneConfigTheme(theme = null, scaleToUi = false, content = content)
