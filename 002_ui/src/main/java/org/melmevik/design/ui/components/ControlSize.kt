/*
 * Fixes four control heights; ControlDefaults.metrics copies each into that size's metrics recipe.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The fixed heights of control containers.
 */
@ExperimentalDesignUiApi
enum class ControlSize(
    val height: Dp,
) {
    Compact(28.dp),
    Regular(32.dp),
    /**
     * In ControlDefaults, Large differs from Regular only by this height.
     */
    Large(38.dp),
    ExtraLarge(45.dp),
}
