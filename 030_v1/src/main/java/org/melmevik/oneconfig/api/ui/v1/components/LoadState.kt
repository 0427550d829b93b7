package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @suppress Deprecated — `LoadState` (async-content lifecycle) moved to `design-ui`; kept here for source
 * compatibility. This will be removed in a later release.
 */
@Suppress("DEPRECATION")
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.LoadState. This will be removed in a later release.",
    ReplaceWith("LoadState", "org.melmevik.design.ui.components.LoadState"),
)
/**
 * Sealed, so a `when` over Idle, Loading and Error can be exhaustive; Error carries only a message
 * string.
 */
@ExperimentalOneConfigUiApi
public sealed class LoadState {
    public data object Idle : LoadState()
    public data object Loading : LoadState()
    public data class Error(public val message: String) : LoadState()
}
