/*
 * An immutable description of one radial menu entry: a required label, plus an optional icon
 * string, detail text, status dot colour and custom draw lambda, with enabled defaulting to true.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenuItem. This will be removed in a later release.",
    replaceWith = ReplaceWith("RadialMenuItem", "org.melmevik.design.ui.components.RadialMenuItem"),
)
/**
 * This is a plain class, not a data class, so two items with equal fields are still not equal.
 * drawIcon receives the size and colour to draw with.
 */
@ExperimentalOneConfigUiApi
@Immutable
class RadialMenuItem(
    val label: String,
    val icon: String? = null,
    val detail: String? = null,
    val enabled: Boolean = true,
    /** An optional status dot colour. */
    val dot: Color? = null,
    /** A custom-drawn icon. */
    val drawIcon: (DrawScope.(size: Size, color: Color) -> Unit)? = null,
)
