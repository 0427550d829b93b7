package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * The width available to the option control currently being composed.
 *
 * Outside an option row this is a placeholder width; prefer [currentOptionWidthOrNull].
 */
@Deprecated(
    message = "Returns a placeholder width outside an option row. Use currentOptionWidthOrNull.",
    replaceWith = ReplaceWith("currentOptionWidthOrNull"),
)
/**
 * Outside an option row this gives a placeholder rather than null, so callers cannot tell a real
 * width from a fallback. Use currentOptionWidthOrNull.
 */
@ExperimentalOneConfigUiApi
@get:Composable
public val currentOptionWidth: Dp
    get() = componentsBridge().optionWidth()

/**
 * The width available to the option control currently being composed, or `null` outside an
 * option row.
 */
@ExperimentalOneConfigUiApi
@get:Composable
public val currentOptionWidthOrNull: Dp?
    get() = componentsBridge().optionWidthOrNull()
