/*
 * Keeps deprecated v1 icon entry points by delegating every call to the design-ui Icon
 * composables. The two visible overloads, by icon name and by Painter, forward their arguments by
 * name. The two hidden overloads map their older positional parameters onto the name-based
 * overload, which then forwards in turn.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @see org.melmevik.design.ui.components.Icon
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Icon. " +
            "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "Icon(name = name, contentDescription = contentDescription, modifier = modifier, tint = tint, tintProducer = tintProducer, fitAspectRatio = fitAspectRatio)",
        imports = ["org.melmevik.design.ui.components.Icon"],
    ),
)
/**
 * Every parameter is passed explicitly, so when a caller omits an argument, the defaults declared
 * here apply rather than design-ui's defaults.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Icon(
    name: String,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    tintProducer: (() -> Color)? = null,
    fitAspectRatio: Boolean = false,
) = org.melmevik.design.ui.components.Icon(
    name = name,
    contentDescription = contentDescription,
    modifier = modifier,
    tint = tint,
    tintProducer = tintProducer,
    fitAspectRatio = fitAspectRatio,
)

/**
 * @see org.melmevik.design.ui.components.Icon
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Icon. " +
            "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "Icon(painter = painter, contentDescription = contentDescription, modifier = modifier, tint = tint)",
        imports = ["org.melmevik.design.ui.components.Icon"],
    ),
)
/**
 * This overload has no tintProducer or fitAspectRatio, so only the static tint reaches design-ui.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Icon(
    painter: Painter,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
) = org.melmevik.design.ui.components.Icon(
    painter = painter,
    contentDescription = contentDescription,
    modifier = modifier,
    tint = tint,
)

/**
 * HIDDEN removes this overload from source resolution, so the call below resolves to the visible
 * name-based overload and not to itself. Here color becomes tint and contentDescription is always
 * null.
 */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun Icon(
    iconName: String,
    color: Color,
    modifier: Modifier,
) = Icon(iconName, contentDescription = null, tint = color, modifier = modifier)

/**
 * This uses the same mapping with fitAspectRatio forwarded: Icon("x", c, m, true) reaches
 * design-ui as name "x", tint c and fitAspectRatio true.
 */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun Icon(
    iconName: String,
    color: Color,
    modifier: Modifier,
    fitAspectRatio: Boolean,
) = Icon(iconName, contentDescription = null, tint = color, modifier = modifier, fitAspectRatio = fitAspectRatio)
