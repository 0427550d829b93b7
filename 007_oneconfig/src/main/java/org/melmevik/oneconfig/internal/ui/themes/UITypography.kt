/*
 * Wraps a single FontFamily as the OneConfigTypography base-class argument.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.ui.text.font.FontFamily

import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTypography

data class UITypography(
    val family: FontFamily,
) : OneConfigTypography(family)
