/*
 * Keeps concentric available in this package as two Shape overloads that forward straight to the
 * design-ui version, one with a minimum radius and one without.
 */
package org.melmevik.oneconfig.api.ui.v1.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.theme.concentric as designConcentric
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.concentric. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.concentric(inset = inset)", "org.melmevik.design.ui.theme.concentric"),
)
@ExperimentalOneConfigUiApi
@Composable
fun Shape.concentric(inset: Dp): Shape = designConcentric(inset)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.theme.concentric. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.concentric(inset = inset, minRadius = minRadius)", "org.melmevik.design.ui.theme.concentric"),
)
@ExperimentalOneConfigUiApi
@Composable
fun Shape.concentric(inset: Dp, minRadius: Dp): Shape = designConcentric(inset, minRadius)
