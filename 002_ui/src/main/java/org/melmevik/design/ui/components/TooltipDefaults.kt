/*
 * Default width limits, show delay in milliseconds, and placement for tooltips.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.dp
import kotlin.jvm.JvmField
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
object TooltipDefaults {
    val maxWidth = 240.dp
    @JvmField val delayMillis = 300L
    val descriptionMaxWidth = 260.dp
    val placement = TooltipPlacement.AboveCenter
}
