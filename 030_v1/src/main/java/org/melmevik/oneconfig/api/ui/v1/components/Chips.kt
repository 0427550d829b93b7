/*
 * Forwards a selectable chip to the design-ui Chip through three overloads. The main overload
 * passes most arguments through unchanged but converts size, role and sound with toKit into the
 * design-ui types. The two shorter overloads call the main one, which fills in Modifier and the
 * remaining defaults. One shorter overload is hidden from source and the other is a compile error,
 * but both stay in the binary so code compiled against them still links.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * Selectable chip. Forwards to the design-ui chip, converting size, role and sound.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Chip. This will be removed in a later release.",
    ReplaceWith(
        "Chip(label = label, selected = selected, onClick = onClick, modifier = modifier, icon = icon, " +
            "enabled = enabled, size = size, role = role, contentDescription = contentDescription, " +
            "leading = leading, trailing = trailing, interactionSource = interactionSource, sound = sound)",
        "org.melmevik.design.ui.components.Chip",
    ),
)
/**
 * Main overload and the only one that reaches design-ui directly. Its defaults are
 * ChipDefaults.size, A11yRole.Button and UiSound.Click. Null icon, leading, trailing and
 * interactionSource values go through as-is.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Chip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    enabled: Boolean = true,
    size: ControlSize = ChipDefaults.size,
    role: A11yRole = A11yRole.Button,
    contentDescription: String? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    sound: UiSound = UiSound.Click,
) = org.melmevik.design.ui.components.Chip(
    label = label,
    selected = selected,
    onClick = onClick,
    modifier = modifier,
    icon = icon,
    enabled = enabled,
    size = size.toKit(),
    role = role.toKit(),
    contentDescription = contentDescription,
    leading = leading,
    trailing = trailing,
    interactionSource = interactionSource,
    sound = sound.toKit(),
)

/**
 * HIDDEN removes it from source resolution but keeps it in the binary. Its parameter order puts
 * icon before onClick, so the call reorders arguments into the main overload's positional order:
 * label, selected, onClick, Modifier, icon.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
fun Chip(
    label: String,
    selected: Boolean,
    icon: String?,
    onClick: () -> Unit,
) = Chip(label, selected, onClick, Modifier, icon)

/**
 * Any source call fails to compile, while existing binaries still run it. It passes only Modifier,
 * so icon is null and enabled is true.
 */
@Deprecated("This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.", level = DeprecationLevel.ERROR)
@ExperimentalOneConfigUiApi
@Composable
fun Chip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) = Chip(label, selected, onClick, Modifier)
