package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Convenience defaults for [Toasts]. All members are read-only values.
 */
@ExperimentalOneConfigUiApi
public object ToastDefaults {

    /** Maximum number of toasts shown at once. */
    public const val maxVisible: Int = 3

    /** Maximum width of a single toast. */
    public val maxWidth: Dp = 360.dp

    /** Distance from the edges of the host the stack is pinned to. */
    public val margin: Dp = 16.dp

    /** Where the toast stack is anchored within its host. */
    public val alignment: Alignment = Alignment.TopCenter

    /** Width of a toast's border. */
    public val borderWidth: Dp = 1.dp
}
