package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Per-item input state of a [NavItem], read by a state-dependent `trailing`. Wraps the design-ui
 * state and forwards every property to it.
 */
@Deprecated(
	message = "Moved to design-ui as org.melmevik.design.ui.components.NavItemState. This will be " +
		"removed in a later release.",
	replaceWith = ReplaceWith("NavItemState", "org.melmevik.design.ui.components.NavItemState"),
)
/**
 * No state is kept here apart from kit; each property reads from it on access. Content and
 * secondary are functions, so the colour is only read when they are invoked, not when this object
 * is built.
 */
@ExperimentalOneConfigUiApi
@Immutable
public class NavItemState(
	/** The kit state this bridge wraps. */
	internal val kit: org.melmevik.design.ui.components.NavItemState,
) {
	/** Whether this item is the selected one. */
	public val selected: Boolean get() = kit.selected

	/** Whether this item is currently hovered. */
	public val hovered: Boolean get() = kit.hovered

	/** Whether this item sits on an accent surface. */
	public val onAccent: Boolean get() = kit.onAccent

	/** The resolved primary-content colour for this state. */
	public val content: () -> Color get() = kit.content

	/** The resolved secondary-content colour for this state. */
	public val secondary: () -> Color get() = kit.secondary
}
