package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * Sizing + default styling for [NavItem], forwarded to the design-ui defaults.
 */
@Deprecated(
	message = "Moved to design-ui as org.melmevik.design.ui.components.NavItemDefaults. This " +
		"will be removed in a later release.",
	replaceWith = ReplaceWith("NavItemDefaults", "org.melmevik.design.ui.components.NavItemDefaults"),
)
/**
 * Every member is a getter, not a stored value, so each read goes straight to the design-ui
 * defaults and nothing is copied or cached here.
 */
@ExperimentalOneConfigUiApi
public object NavItemDefaults {
	/** Row height. */
	public val height: Dp get() = org.melmevik.design.ui.components.NavItemDefaults.height

	/** Horizontal padding inside the row. */
	public val horizontalPadding: Dp get() = org.melmevik.design.ui.components.NavItemDefaults.horizontalPadding

	/** Gap between the leading icon and the label. */
	public val iconGap: Dp get() = org.melmevik.design.ui.components.NavItemDefaults.iconGap

	/** Gap between the label and a trailing indicator. */
	public val trailingGap: Dp get() = org.melmevik.design.ui.components.NavItemDefaults.trailingGap

	/** Content pull amount on hover. */
	public val hoverPull: Dp get() = org.melmevik.design.ui.components.NavItemDefaults.hoverPull

	/** The row's corner shape. */
	public val shape: Shape
		/**
		 * This getter is composable, so it can only be read inside a composition, unlike the plain
		 * Dp values above.
		 */
		@Composable get() = org.melmevik.design.ui.components.NavItemDefaults.shape

	/** Default selection style, converted from the design-ui default. */
	public val style: ItemSelectionStyle
		/**
		 * The style is converted with toOld() on every read, within the composition.
		 */
		@Composable get() = org.melmevik.design.ui.components.NavItemDefaults.style.toOld()
}
