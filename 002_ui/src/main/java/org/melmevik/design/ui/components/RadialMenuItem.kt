package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A single slot around a [RadialMenu].
 */
@ExperimentalDesignUiApi
@Immutable
class RadialMenuItem(
    /** Label of the slot. */
    val label: String,
    /** Optional icon name. */
    val icon: String? = null,
    /** Secondary line under [label]. */
    val detail: String? = null,
    /** Whether the slot can be confirmed. */
    val enabled: Boolean = true,
    /** A small status dot. */
    val dot: Color? = null,
    /** Optional custom icon drawing. */
    val drawIcon: (DrawScope.(Size, Color) -> Unit)? = null,
)
