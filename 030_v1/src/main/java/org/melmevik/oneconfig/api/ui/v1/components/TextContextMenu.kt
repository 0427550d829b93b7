/*
 * Keeps the deprecated OneConfig text context menu provider as a one-call alias for its design-ui
 * counterpart.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.ProvideTextContextMenu as DesignProvideTextContextMenu
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Provides the text context menu to [content] by forwarding to the design-ui
 * `org.melmevik.design.ui.components.ProvideTextContextMenu`.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ProvideTextContextMenu. This will be removed in a later release.",
    replaceWith = ReplaceWith("ProvideTextContextMenu(content = content)", "org.melmevik.design.ui.components.ProvideTextContextMenu"),
)
/**
 * No OneConfig types need converting here, so the content lambda is handed straight to the
 * design-ui provider, and the function returns whatever that call returns.
 */
@Suppress("DEPRECATION")
@ExperimentalOneConfigUiApi
@Composable
fun ProvideOneConfigTextContextMenu(content: @Composable () -> Unit) = DesignProvideTextContextMenu(content)
