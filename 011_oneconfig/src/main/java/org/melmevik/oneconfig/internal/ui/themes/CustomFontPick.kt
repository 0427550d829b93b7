/*
 * Pairs a font family name with a sizeAdjust value, 1f by default, and is marked immutable for
 * Compose.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.Immutable

@Immutable
data class CustomFontPick(val family: String, val sizeAdjust: Float = 1f)
