/*
 * Declares two file-private Dp constants, StartFromPreviewWidth and StartFromPreviewHeight, each
 * built by adding two integers and converting the sum to dp.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.previewAsset
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

/**
 * The addition runs before the .dp conversion, so the width is 131.dp. As a private top-level
 * value, it is visible only within this file.
 */
private val StartFromPreviewWidth = (83 + 48).dp

/**
 * The height works the same way: 68 + 48 gives 116.dp, which is 15.dp less than the width.
 */
private val StartFromPreviewHeight = (68 + 48).dp
