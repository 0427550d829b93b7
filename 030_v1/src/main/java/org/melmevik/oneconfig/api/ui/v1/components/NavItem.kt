/*
 * Keeps the older nav-row entry point callable by handing each argument straight to the design-ui
 * NavItem. Arguments whose types differ between the two APIs are converted on the way in with
 * toKit. The kit's per-item state travels the other way, through toOld, before it reaches a
 * caller's trailing lambda. Nothing is stored here, so every recomposition repeats these
 * conversions.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * The platform **nav row**, forwarded to the design-ui [org.melmevik.design.ui.components.NavItem].
 * The old style, role, sound and recipe types are converted to the kit's, and the kit's
 * [org.melmevik.design.ui.components.NavItemState] is converted back to [NavItemState] for `trailing`.
 */
@Deprecated(
	message = "Moved to design-ui as org.melmevik.design.ui.components.NavItem. This will be " +
		"removed in a later release.",
	replaceWith = ReplaceWith(
		"NavItem(selected = selected, label = label, onClick = onClick, modifier = modifier, " +
			"icon = icon, trailing = trailing, enabled = enabled, style = style, height = height, " +
			"shape = shape, labelStyle = labelStyle, role = role, sound = sound, recipe = recipe, " +
			"interactionSource = interactionSource)",
		"org.melmevik.design.ui.components.NavItem",
	),
)
/**
 * A null style, sound or recipe is passed on as null without conversion, and a null trailing stays
 * null. A non-null trailing is wrapped in a lambda that keeps the kit's RowScope receiver as this
 * and gives the caller the kit state after toOld. The role is always converted because it cannot
 * be null, while the shape is passed through unchanged.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun NavItem(
	selected: Boolean,
	label: String,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	icon: String? = null,
	trailing: (@Composable RowScope.(NavItemState) -> Unit)? = null,
	enabled: Boolean = true,
	style: ItemSelectionStyle? = null,
	height: Dp = NavItemDefaults.height,
	shape: Shape? = null,
	labelStyle: TextStyle = OneConfigTheme.typography.body,
	role: A11yRole = A11yRole.Button,
	sound: UiSound? = UiSound.Click,
	recipe: ControlIndication? = null,
	interactionSource: MutableInteractionSource? = null,
): Unit = org.melmevik.design.ui.components.NavItem(
	selected = selected,
	label = label,
	onClick = onClick,
	modifier = modifier,
	icon = icon,
	trailing = trailing?.let { content ->
		{ state -> content(this, state.toOld()) }
	},
	enabled = enabled,
	style = style?.toKit(),
	height = height,
	shape = shape,
	labelStyle = labelStyle,
	role = role.toKit(),
	sound = sound?.toKit(),
	recipe = recipe?.toKit(),
	interactionSource = interactionSource,
)
