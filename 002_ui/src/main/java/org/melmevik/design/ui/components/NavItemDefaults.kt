package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/** Defaults for [NavItem]. */
@ExperimentalDesignUiApi
object NavItemDefaults {
    /**
     * How the selected navigation row is filled: translucent or accent, as the theme chooses.
     */
    val style: ItemSelectionStyle @Composable get() = if (PolyTheme.current.translucentSelection) ItemSelectionStyle.Translucent else ItemSelectionStyle.Accent

    /** The height of every entry item (33). */
    val height: Dp = 33.dp

    /** The horizontal inset of the icon and label from the row edges (12). */
    val horizontalPadding: Dp = 12.dp

    /** The gap between the icon and the label in an entry item (16). */
    val iconGap: Dp = 16.dp

    /** The gap between the tab/entry label or icon and the trailing collapse chevron (8). */
    val trailingGap: Dp = 8.dp

    /**
     * The hover pull distance (0.75).
     */
    val hoverPull: Dp = 0.75.dp

    /** The shape every entry item is drawn in: the themed side bar navigation entry shape. */
    val shape: Shape @Composable get() = PolyTheme.current.sideBarNavigationEntryShape
}
