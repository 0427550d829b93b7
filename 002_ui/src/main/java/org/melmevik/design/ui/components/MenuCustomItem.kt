/*
 * Wraps caller-supplied composable content so a menu can show it as an entry.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
class MenuCustomItem(
    val content: @Composable () -> Unit,
) : MenuEntry
