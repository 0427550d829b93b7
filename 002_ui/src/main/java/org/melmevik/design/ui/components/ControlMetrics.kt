package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The per-size metrics recipe for a control container, resolved by
 * [ControlDefaults.metrics].
 */
@ExperimentalDesignUiApi
@Immutable
class ControlMetrics internal constructor(
    val height: Dp,
    val horizontalPadding: Dp,
    val fontSize: TextUnit,
    val iconSize: Dp,
    val shape: ShapeToken,
)
