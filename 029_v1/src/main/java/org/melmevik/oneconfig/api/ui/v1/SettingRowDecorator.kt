package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.config.v1.Property

/**
 * Decorates one leaf property row. The property context is always the row's
 * [property] argument.
 */
@ExperimentalOneConfigUiApi
abstract class SettingRowDecorator {
    /**
     * Content draws the undecorated row; the decorator wraps it.
     */
    @Composable
    abstract fun Decorate(
        property: Property<*>,
        content: @Composable () -> Unit,
    )
}
