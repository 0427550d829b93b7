/*
 * Holds private size constants, in Compose density-independent pixels, for theme cards on the
 * OneConfig themes screen. The imports bring in Compose layout, hover and focus tracking, context
 * menus and accent-colour helpers from the design module. Each value is file-private, so it can
 * only be changed here, and callers in this file share one definition.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.hiddenUntilHover
import org.melmevik.design.ui.internal.components.hoverGlow
import org.melmevik.design.ui.internal.components.rememberInteractionSource
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.design.ui.internal.themes.animateAccentColorAsState
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout

/**
 * At 0.dp, any width, height or padding built from this value adds no space. Multiplying or
 * summing it with other sizes leaves them unchanged.
 */
private val CardActionSize: Dp = 0.dp

/**
 * This is a fixed 156.dp height rather than a minimum, so it does not grow with its content.
 */
private val ThemePreviewHeight = 156.dp

/**
 * The footer is 14.dp tall.
 */
private val ThemeFooterHeight = 14.dp

/**
 * An 8.dp gap stacked with the preview and footer heights would give 156 + 8 + 14 = 178.dp.
 */
private val ThemeFooterGap = 8.dp
