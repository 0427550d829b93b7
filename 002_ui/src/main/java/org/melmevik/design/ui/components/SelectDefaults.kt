package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Tokens for [Select]: trigger sizing, spacing, and named-value overflow. */
@ExperimentalDesignUiApi
object SelectDefaults {
    val minWidth: Dp = 160.dp

    /** Horizontal inset shared with text fields for control-aligned trigger chrome. */
    val horizontalPadding: Dp = FieldDefaults.horizontalPadding(ControlSize.Regular)

    val leadingLabelSpacing: Dp = 6.dp

    /**
     * Count of named values shown before the overflow. JvmField exposes it to Java as a plain
     * static field.
     */
    @JvmField
    val MAX_NAMED = 2
}
