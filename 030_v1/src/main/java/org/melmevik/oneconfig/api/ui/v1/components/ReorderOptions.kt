package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp

/** Internal bundle of the reorder container behaviors. */
internal class ReorderOptions(
    val axisLock: Boolean,
    val lift: Boolean,
    val sound: UiSound?,
    val maxScrollSpeed: Dp,
    val keyboardReorder: Boolean,
)
