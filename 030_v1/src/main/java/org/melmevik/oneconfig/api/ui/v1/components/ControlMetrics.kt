package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Resolved geometry for a [ControlSize] token. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ControlMetrics. This will be removed in a later release.", ReplaceWith("ControlMetrics", "org.melmevik.design.ui.components.ControlMetrics"))
@ExperimentalOneConfigUiApi
@Immutable
class ControlMetrics internal constructor(
    val height: Dp,
    val horizontalPadding: Dp,
    val fontSize: TextUnit,
    val iconSize: Dp,
    val shape: ShapeToken,
)
