/*
 * Forwards a code viewer to the design-ui CodeBlock, passing every argument unchanged with no type
 * conversion, unlike the chip wrapper.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Code viewer. Optional actions and header are composed by the caller.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.CodeBlock. This will be removed in a later release.",
    ReplaceWith(
        "CodeBlock(text = text, modifier = modifier, height = height, " +
            "maxHeight = maxHeight, actions = actions, header = header, wrap = wrap)",
        "org.melmevik.design.ui.components.CodeBlock",
    ),
)
/**
 * Defaults to a fixed height of 240.dp, an unspecified maxHeight and no wrapping. The actions and
 * header slots are RowScope lambdas that the caller composes, and a null slot is passed through as
 * null.
 */
@ExperimentalOneConfigUiApi
@Composable
fun CodeBlock(
    text: String,
    modifier: Modifier = Modifier,
    height: Dp = 240.dp,
    maxHeight: Dp = Dp.Unspecified,
    actions: (@Composable RowScope.() -> Unit)? = null,
    header: (@Composable RowScope.() -> Unit)? = null,
    wrap: Boolean = false,
) = org.melmevik.design.ui.components.CodeBlock(
    text = text,
    modifier = modifier,
    height = height,
    maxHeight = maxHeight,
    actions = actions,
    header = header,
    wrap = wrap,
)
