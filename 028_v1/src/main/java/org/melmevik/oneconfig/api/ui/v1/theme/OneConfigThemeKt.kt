/*
 * Exposes a composable entry point that passes theme provision for content wholly to the
 * components bridge.
 */
@file:JvmName("OneConfigThemeKt")

package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * Provide the active theme to [content].
 */
@ExperimentalOneConfigUiApi
@Composable
public fun ProvideOneConfigTheme(content: @Composable () -> Unit) {
    // The bridge alone decides what theme content receives; this wrapper adds no logic.
    componentsBridge().ProvideTheme(content)
}
