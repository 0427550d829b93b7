/*
 * Wraps design-ui's fieldFrame so older callers keep working: the old FieldState is converted with
 * toKit, and fill, shape and the three flags pass through unchanged. The JvmName keeps the Java
 * facade class at FieldDefaultsKt instead of the default FieldDefaultsKtKt.
 */
@file:JvmName("FieldDefaultsKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import kotlin.Deprecated
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.fieldFrame as designFieldFrame
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Applies the shared text field fill and border treatment by forwarding to design-ui's fieldFrame.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.fieldFrame. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.fieldFrame(state = state, fill = fill, shape = shape, glass = glass, hoverPull = hoverPull, enabled = enabled)",
        "org.melmevik.design.ui.components.fieldFrame",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun Modifier.fieldFrame(
    state: FieldState,
    fill: Color = FieldDefaults.fill,
    shape: Shape = FieldDefaults.shape,
    glass: Boolean = true,
    hoverPull: Boolean = false,
    enabled: Boolean = true,
): Modifier = this.designFieldFrame(state.toKit(), fill, shape, glass, hoverPull, enabled)
