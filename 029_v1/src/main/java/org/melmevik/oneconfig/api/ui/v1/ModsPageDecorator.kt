package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.Composable

/**
 * Decorates the mods page by wrapping its [content][Decorate].
 */
@ExperimentalOneConfigUiApi
abstract class ModsPageDecorator {
    /**
     * Leaving out the content call leaves the wrapped page unrendered.
     */
    @Composable
    abstract fun Decorate(content: @Composable () -> Unit)
}
