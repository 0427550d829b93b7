package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.shellBridge

/** Deprecated alias for [currentOptionWidthOrNull]. Returns a placeholder width outside an option row. */
@Deprecated(
    "Returns a placeholder width outside an option row. Use currentOptionWidthOrNull.",
    ReplaceWith("currentOptionWidthOrNull"),
)
@ExperimentalOneConfigUiApi
@get:Composable
@get:JvmName("getCurrentOptionWidth")
val currentOptionWidth: Dp get() = shellBridge().optionWidth()

/**
 * Width of the current option row, or null when called outside an option row.
 */
@ExperimentalOneConfigUiApi
@get:Composable
@get:JvmName("getCurrentOptionWidthOrNull")
val currentOptionWidthOrNull: Dp? get() = shellBridge().optionWidthOrNull()
