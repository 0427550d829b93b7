/*
 * Gives a composable one MutableInteractionSource that remember keeps across recompositions, so a
 * new source is not created on each recomposition.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
@Composable
fun rememberInteractionSource(): MutableInteractionSource {
    return remember { MutableInteractionSource() }
}
