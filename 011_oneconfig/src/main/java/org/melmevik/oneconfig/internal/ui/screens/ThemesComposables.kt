/*
 * Exposes the ThemesHeader composable as a function of its own.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable

@Composable
internal fun themesHeaderLambda() = ThemesHeader()
