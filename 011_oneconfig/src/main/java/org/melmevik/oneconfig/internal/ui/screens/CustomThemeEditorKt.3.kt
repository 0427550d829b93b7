/*
 * Declares two file-private Compose dimensions, 55 dp wide by 24 dp high, for sizing a preview
 * area.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.DropdownMenu
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuHeading
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry

/**
 * Top-level private, so only code in this file can read it; against the 24 dp height it gives a
 * box about 2.3 times wider than tall (55 / 24 ≈ 2.29).
 */
private val StartFromPreviewWidth = 55.dp

/**
 * A dp value, so it scales with screen density.
 */
private val StartFromPreviewHeight = 24.dp
