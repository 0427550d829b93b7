/*
 * Draws a named icon in a given color by forwarding every call to the components bridge, whose
 * Icon also takes a fitAspectRatio flag.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * Same as the four-argument overload with fitAspectRatio passed as false.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Icon(iconName: String, color: Color, modifier: Modifier) {
    componentsBridge().Icon(iconName, color, modifier, false)
}

@ExperimentalOneConfigUiApi
@Composable
fun Icon(iconName: String, color: Color, modifier: Modifier, fitAspectRatio: Boolean) {
    componentsBridge().Icon(iconName, color, modifier, fitAspectRatio)
}
