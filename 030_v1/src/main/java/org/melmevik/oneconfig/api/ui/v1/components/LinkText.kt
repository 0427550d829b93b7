/*
 * Keeps four deprecated Compose entry points for link text, each a single expression that passes
 * every argument straight to the design-ui LinkText overload of the same shape. The four form a
 * grid: the action is either an onClick lambda or a url String, and the icon is either an optional
 * String defaulting to null or a required Painter. Arguments are forwarded by position, not by
 * name, so each parameter list here must stay in the order the called overload expects. The
 * ReplaceWith expressions use named arguments, so an editor rewrite does not depend on that order.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.TextStyle
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.LinkText]. This will be removed in a
 * later release.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.LinkText. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "LinkText(text = text, onClick = onClick, modifier = modifier, icon = icon, " +
            "enabled = enabled, interactionSource = interactionSource, style = style)",
        imports = ["org.melmevik.design.ui.components.LinkText"],
    ),
)
/**
 * Click variant with a String icon: since icon defaults to null, a call giving only text and
 * onClick resolves here rather than to the Painter overload, which has no default icon.
 */
@ExperimentalOneConfigUiApi
@Composable
fun LinkText(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) = org.melmevik.design.ui.components.LinkText(text, onClick, modifier, icon, enabled, interactionSource, style)

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.LinkText]. This will be removed in a
 * later release.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.LinkText. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "LinkText(text = text, onClick = onClick, icon = icon, modifier = modifier, " +
            "enabled = enabled, interactionSource = interactionSource, style = style)",
        imports = ["org.melmevik.design.ui.components.LinkText"],
    ),
)
/**
 * Painter variant: icon is required and sits third, before modifier, so LinkText("Docs", {},
 * painter) picks this overload, and the forwarded call keeps icon before modifier to match.
 */
@ExperimentalOneConfigUiApi
@Composable
fun LinkText(
    text: String,
    onClick: () -> Unit,
    icon: Painter,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) = org.melmevik.design.ui.components.LinkText(text, onClick, icon, modifier, enabled, interactionSource, style)

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.LinkText]. This will be removed in a
 * later release.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.LinkText. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "LinkText(text = text, url = url, modifier = modifier, icon = icon, " +
            "enabled = enabled, interactionSource = interactionSource, style = style)",
        imports = ["org.melmevik.design.ui.components.LinkText"],
    ),
)
/**
 * Same shape as the first overload, but the second argument is a url String, so passing a String
 * there instead of a lambda resolves here.
 */
@ExperimentalOneConfigUiApi
@Composable
fun LinkText(
    text: String,
    url: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) = org.melmevik.design.ui.components.LinkText(text, url, modifier, icon, enabled, interactionSource, style)

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.LinkText]. This will be removed in a
 * later release.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.LinkText. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "LinkText(text = text, url = url, icon = icon, modifier = modifier, " +
            "enabled = enabled, interactionSource = interactionSource, style = style)",
        imports = ["org.melmevik.design.ui.components.LinkText"],
    ),
)
/**
 * Url variant with a required Painter in third position; a url call with a String icon or with no
 * icon selects the overload above instead.
 */
@ExperimentalOneConfigUiApi
@Composable
fun LinkText(
    text: String,
    url: String,
    icon: Painter,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    style: TextStyle? = null,
) = org.melmevik.design.ui.components.LinkText(text, url, icon, modifier, enabled, interactionSource, style)
