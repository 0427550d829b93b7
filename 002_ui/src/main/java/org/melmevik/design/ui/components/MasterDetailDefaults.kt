/*
 * Supplies two fixed dp sizes for a master-detail layout: the list pane's width and its stacked
 * height.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Default sizing tokens for [MasterDetailLayout]. */
@ExperimentalDesignUiApi
public object MasterDetailDefaults {
    public val listWidth: Dp = 320.dp
    public val stackedListHeight: Dp = 230.dp
}
