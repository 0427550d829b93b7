/*
 * Forwards the old feedback-host API of this package to the functions of the same names in
 * org.melmevik.design.ui.components, passing every argument through unchanged. Each wrapper is
 * deprecated with a ReplaceWith for automatic migration. Each also carries both the experimental
 * and the internal marker of this UI API. The wrappers hold no state, so ordering and ownership
 * rules are whatever design-ui defines.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FeedbackHosts. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "FeedbackHosts(content = content)",
        "org.melmevik.design.ui.components.FeedbackHosts",
    ),
)
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
@Composable
public fun FeedbackHosts(
    content: @Composable () -> Unit,
) = org.melmevik.design.ui.components.FeedbackHosts(content)

/**
 * This overload also takes an owner, which may be null, and hands it to design-ui as it is. The
 * bodies call by fully qualified name because a plain call would resolve within this package to
 * these same-named wrappers.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FeedbackHosts. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "FeedbackHosts(owner = owner, content = content)",
        "org.melmevik.design.ui.components.FeedbackHosts",
    ),
)
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
@Composable
public fun FeedbackHosts(
    owner: Any?,
    content: @Composable () -> Unit,
) = org.melmevik.design.ui.components.FeedbackHosts(owner, content)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.WithoutFeedbackHosts. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "WithoutFeedbackHosts(content = content)",
        "org.melmevik.design.ui.components.WithoutFeedbackHosts",
    ),
)
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
@Composable
public fun WithoutFeedbackHosts(
    content: @Composable () -> Unit,
) = org.melmevik.design.ui.components.WithoutFeedbackHosts(content)

/**
 * Unlike the other wrappers, this one is not composable, so it can be called outside composition.
 * Its owner is non-null, unlike the owner of the FeedbackHosts overload.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.releaseFeedback. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "releaseFeedback(owner = owner)",
        "org.melmevik.design.ui.components.releaseFeedback",
    ),
)
@InternalOneConfigUiApi
@ExperimentalOneConfigUiApi
public fun releaseFeedback(owner: Any) = org.melmevik.design.ui.components.releaseFeedback(owner)
