package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp

/**
 * Settings for one reorder interaction. The sound may be absent.
 */
private class ReorderOptions(
    val axisLock: Boolean,
    val lift: Boolean,
    val sound: UiSound?,
    val maxScrollSpeed: Dp,
    val keyboardReorder: Boolean,
)
