/*
 * Keeps the old escape-handling entry points of this package callable by forwarding each one,
 * unchanged, to the function of the same name in org.melmevik.design.ui.components. None of them
 * adds logic of its own. Each is deprecated with a ReplaceWith, so the IDE can rewrite a call site
 * to the design-ui function and add its import.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.design.ui.components.handleEscapeStack as designHandleEscapeStack

/**
 * The import alias gives the design-ui target a name that differs from this extension's. Because
 * of that, the call in the body cannot resolve back to this wrapper.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.handleEscapeStack. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.handleEscapeStack()",
        "org.melmevik.design.ui.components.handleEscapeStack",
    ),
)
@ExperimentalOneConfigUiApi
public fun Modifier.handleEscapeStack(): Modifier = this.designHandleEscapeStack()

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EscapeCloses. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EscapeCloses(onClose = onClose)",
        "org.melmevik.design.ui.components.EscapeCloses",
    ),
)
@Composable
public fun EscapeCloses(
    onClose: () -> Unit,
) = org.melmevik.design.ui.components.EscapeCloses(onClose)

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.EscapeAwareTextMenus. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "EscapeAwareTextMenus(content = content)",
        "org.melmevik.design.ui.components.EscapeAwareTextMenus",
    ),
)
@Composable
public fun EscapeAwareTextMenus(
    content: @Composable () -> Unit,
) = org.melmevik.design.ui.components.EscapeAwareTextMenus(content)
