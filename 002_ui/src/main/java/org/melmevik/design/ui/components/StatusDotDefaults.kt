package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Tokens for [StatusDot].
 */
@ExperimentalDesignUiApi
public object StatusDotDefaults {

    /** The diameter of a [StatusDot]. */
    public val size: Dp = 6.dp
}
