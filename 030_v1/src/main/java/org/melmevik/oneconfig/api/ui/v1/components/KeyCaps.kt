/*
 * Keeps the older v1 entry points for key caps, arrow keys and the mouse glyph as thin deprecated
 * wrappers. Each one forwards its arguments to the composable of the same name in
 * org.melmevik.design.ui.components. Only ArrowKey and MouseGlyph convert an argument first, using
 * toKit, from the v1 ArrowDirection or MouseGesture type. No state is held here, and each
 * ReplaceWith gives the fully named call to migrate to.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Slot overload: the caller supplies any composable content for the cap. Null width, height and
 * tint are passed on unchanged, so the design-ui KeyCap decides what null means.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.KeyCap. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "KeyCap(modifier = modifier, width = width, height = height, tint = tint, content = content)",
        "org.melmevik.design.ui.components.KeyCap",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
public fun KeyCap(
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    tint: Color? = null,
    content: @Composable () -> Unit,
): Unit = org.melmevik.design.ui.components.KeyCap(modifier, width, height, tint, content)

/**
 * Text overload: it takes a label String in place of content and passes it first, in the same
 * order the design-ui overload expects.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.KeyCap. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "KeyCap(label = label, modifier = modifier, width = width, height = height, tint = tint)",
        "org.melmevik.design.ui.components.KeyCap",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
public fun KeyCap(
    label: String,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp? = null,
    tint: Color? = null,
): Unit = org.melmevik.design.ui.components.KeyCap(label, modifier, width, height, tint)

/**
 * The direction goes through toKit because the design-ui ArrowKey takes its own direction type.
 * Size is a single Dp rather than a width and height.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ArrowKey. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "ArrowKey(direction = direction, modifier = modifier, size = size, tint = tint)",
        "org.melmevik.design.ui.components.ArrowKey",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
public fun ArrowKey(
    direction: ArrowDirection,
    modifier: Modifier = Modifier,
    size: Dp? = null,
    tint: Color? = null,
): Unit = org.melmevik.design.ui.components.ArrowKey(direction.toKit(), modifier, size, tint)

/**
 * Only a modifier is accepted, so this wrapper offers no size or tint for the group.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ArrowKeys. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "ArrowKeys(modifier = modifier)",
        "org.melmevik.design.ui.components.ArrowKeys",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
public fun ArrowKeys(
    modifier: Modifier = Modifier,
): Unit = org.melmevik.design.ui.components.ArrowKeys(modifier)

/**
 * The gesture is converted with toKit, as ArrowKey does with its direction.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MouseGlyph. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "MouseGlyph(gesture = gesture, modifier = modifier)",
        "org.melmevik.design.ui.components.MouseGlyph",
    ),
)
@Composable
@ExperimentalOneConfigUiApi
public fun MouseGlyph(
    gesture: MouseGesture,
    modifier: Modifier = Modifier,
): Unit = org.melmevik.design.ui.components.MouseGlyph(gesture.toKit(), modifier)
