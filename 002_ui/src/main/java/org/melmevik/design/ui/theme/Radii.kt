package org.melmevik.design.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.themes.concentric as internalConcentric

/**
 * Concentric corners. Derive a child's shape from its padded container's base shape so parent
 * and child arcs are concentric:
 * `if (useConcentricRounding) containerShape.concentric(insets) else componentShape`.
 */
@ExperimentalDesignUiApi
@Composable
@ReadOnlyComposable
public fun Shape.concentric(inset: Dp): Shape = internalConcentric(this, inset, 0.dp)

/**
 * Concentric corners for [inset], keeping the corner radius at no less than [minRadius].
 */
@ExperimentalDesignUiApi
@Composable
@ReadOnlyComposable
public fun Shape.concentric(inset: Dp, minRadius: Dp): Shape = internalConcentric(this, inset, minRadius)
