/*
 * Holds section header tokens: 16 dp icons, 12 dp chevrons, and a label style. The label style
 * takes the theme's eyebrow typography with letter spacing reset to zero, and is read from
 * PolyTheme on each access.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

@ExperimentalDesignUiApi
object SectionHeaderDefaults {
    val iconSize: Dp = 16.dp

    val chevronSize: Dp = 12.dp

    val labelStyle: TextStyle
        @Composable
        @ReadOnlyComposable
        get() = PolyTheme.current.typography.eyebrow.copy(letterSpacing = 0.sp)
}
