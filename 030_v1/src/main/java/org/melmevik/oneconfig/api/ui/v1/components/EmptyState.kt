/*
 * Four deprecated Compose overloads of EmptyState forward to EmptyState in design-ui. The two
 * String-title overloads call the design-ui function directly and pass the state through toKit().
 * The two PageText-title overloads resolve the title and optional text to strings, then call the
 * matching String overload in this file, so only one place per icon kind talks to design-ui. The
 * overloads differ by title type (String or PageText) and icon kind (optional String or required
 * Painter). By default the state is Idle and there is no retry handler or action slot.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.resolve

/**
 * Deprecated alias. The implementation now lives in `design-ui`; this wrapper delegates to it.
 * Migrate by changing the import to `org.melmevik.design.ui.components`.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EmptyState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EmptyState(title = title, modifier = modifier, icon = icon, text = text, state = state, onRetry = onRetry, action = action)",
        imports = ["org.melmevik.design.ui.components.EmptyState"],
    ),
)
/**
 * Arguments are passed by position, so their order (title, modifier, icon, text, state, onRetry,
 * action) must match the design-ui parameter order; a reordering there would bind values to the
 * wrong parameters without a compile error when the types line up.
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    text: String? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = org.melmevik.design.ui.components.EmptyState(
    title,
    modifier,
    icon,
    text,
    state.toKit(),
    onRetry,
    action
)

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EmptyState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EmptyState(title = title, icon = icon, modifier = modifier, text = text, state = state, onRetry = onRetry, action = action)",
        imports = ["org.melmevik.design.ui.components.EmptyState"],
    ),
)
/**
 * Here the Painter icon is required and comes second, so the positional order is title, icon,
 * modifier, and the ReplaceWith above lists icon before modifier to match.
 */
@Composable
fun EmptyState(
    title: String,
    icon: Painter,
    modifier: Modifier = Modifier,
    text: String? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = org.melmevik.design.ui.components.EmptyState(
    title,
    icon,
    modifier,
    text,
    state.toKit(),
    onRetry,
    action
)

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EmptyState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EmptyState(title = title, modifier = modifier, icon = icon, text = text, state = state, onRetry = onRetry, action = action)",
        imports = ["org.melmevik.design.ui.components.EmptyState"],
    ),
)
/**
 * Named String arguments resolve this call to the String-icon overload in this file, not to
 * design-ui; a null text stays null through the safe call.
 */
@Composable
fun EmptyState(
    title: PageText,
    modifier: Modifier = Modifier,
    icon: String? = null,
    text: PageText? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyState(
    title = title.resolve(),
    modifier = modifier,
    icon = icon,
    text = text?.resolve(),
    state = state,
    onRetry = onRetry,
    action = action,
)

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EmptyState. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EmptyState(title = title, icon = icon, modifier = modifier, text = text, state = state, onRetry = onRetry, action = action)",
        imports = ["org.melmevik.design.ui.components.EmptyState"],
    ),
)
/**
 * With a Painter icon this resolves to the Painter overload above, which handles the state
 * conversion.
 */
@Composable
fun EmptyState(
    title: PageText,
    icon: Painter,
    modifier: Modifier = Modifier,
    text: PageText? = null,
    state: LoadState = LoadState.Idle,
    onRetry: (() -> Unit)? = null,
    action: (@Composable () -> Unit)? = null,
) = EmptyState(
    title = title.resolve(),
    icon = icon,
    modifier = modifier,
    text = text?.resolve(),
    state = state,
    onRetry = onRetry,
    action = action,
)
