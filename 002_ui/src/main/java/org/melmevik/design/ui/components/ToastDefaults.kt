/*
 * Holds the fixed limits the toast feed falls back on: visible count, card width, edge margin,
 * anchor alignment and border width.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kotlin.jvm.JvmField
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
object ToastDefaults {
    @JvmField val maxVisible = 3
    val maxWidth = 360.dp
    val margin = 16.dp
    val alignment = Alignment.TopCenter
    val borderWidth = 1.dp
}
