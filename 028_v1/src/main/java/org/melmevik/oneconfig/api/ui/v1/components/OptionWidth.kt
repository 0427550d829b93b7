package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * The width of option controls in the current context, as provided by the components bridge.
 */
@ExperimentalOneConfigUiApi
val currentOptionWidth: Dp
    /**
     * Composable getter, so it can only be read during composition; JvmName fixes the JVM method
     * name.
     */
    @Composable @JvmName("getCurrentOptionWidth") get() = componentsBridge().optionWidth()
