/*
 * Declares one file-private Compose size constant and imports Compose layout, shape, state and
 * theme types that code in this file can use alongside it.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.themes.PaletteAccent
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.localTheme
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * Being private, this value can be used only inside this file. As a density-independent size,
 * Compose turns it into pixels using the screen density at layout time, so at density 2.0 it
 * becomes 40 pixels.
 */
private val AccentSwatchSize = 20.dp
