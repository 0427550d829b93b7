/*
 * Base class for a composable that wraps a category header row, given its Tree and the row
 * content.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Tree

/**
 * Decorates a category (tree) header row.
 */
@ExperimentalOneConfigUiApi
abstract class TreeHeaderDecorator {
    @Composable
    abstract fun Decorate(
        tree: Tree,
        content: @Composable () -> Unit,
    )
}
