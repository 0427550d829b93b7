@file:JvmName("RadiiKt")

package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * Concentric version of this shape for a child drawn [inset] inside it, with no radius floor.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Shape.concentric(
    inset: Dp,
): Shape = componentsBridge().concentric(this, inset, 0.dp)

/**
 * Concentric version of this shape for a child drawn [inset] inside it, with the radius
 * floored at [minRadius].
 */
@ExperimentalOneConfigUiApi
@Composable
public fun Shape.concentric(
    inset: Dp,
    minRadius: Dp,
): Shape = componentsBridge().concentric(this, inset, minRadius)
