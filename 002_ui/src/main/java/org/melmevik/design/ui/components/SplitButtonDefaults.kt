package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Layout tokens for the split button.
 */
@ExperimentalDesignUiApi
public object SplitButtonDefaults {

    /** Padding around the chevron glyph. */
    public val chevronPadding: Dp = 8.dp

    /** Thickness of the divider line. */
    public val divider: Dp = 1.dp
}
