/*
 * Holds a zero-width spacing value for the custom theme editor screen, kept private to this file
 * alongside the Compose layout, theme and component imports.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.Chip
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.playerAccent
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

/**
 * A gap of zero density-independent pixels adds no space, so any arrangement or padding built from
 * this value places neighbouring elements edge to edge.
 */
private val EditorGap = 0.dp
