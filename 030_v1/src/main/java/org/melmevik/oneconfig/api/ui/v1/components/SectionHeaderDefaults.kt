package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** Theme-resolved defaults for [SectionHeader]. */
@ExperimentalOneConfigUiApi
object SectionHeaderDefaults {
    /** Size of the leading icon. */
    val iconSize: Dp = 16.dp

    /** Size of the collapse/expand chevron. */
    val chevronSize: Dp = 12.dp

    /** The label text style: the theme's `eyebrow` with letter spacing cleared. */
    val labelStyle: TextStyle
        /**
         * A composable getter reads the active theme on every access, so a theme change takes
         * effect without rebuilding this object.
         */
        @Composable get() = OneConfigTheme.current.typography.eyebrow.copy(letterSpacing = 0.sp)
}
