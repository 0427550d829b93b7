/*
 * Keeps an old KeybindField signature linkable for compiled callers and adapts its callback and
 * size to the current overload.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.DeprecationLevel
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

/**
 * HIDDEN hides this overload from source code but keeps it in the binary.
 */
@Composable
@Deprecated(
    message = "Kept for binary compatibility",
    level = DeprecationLevel.HIDDEN,
)
public fun KeybindField(
    keybind: OneConfigKeybind?,
    onChange: (OneConfigKeybind) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    conflict: Boolean? = null,
    singleKey: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
    size: ControlSize = ControlSize.Regular,
) {
    // Null keybinds are not forwarded, so the old non-null onChange never receives null.
    KeybindField(keybind, { it?.let(onChange) }, modifier, enabled, conflict, singleKey, interactionSource, size.toKit())
}
