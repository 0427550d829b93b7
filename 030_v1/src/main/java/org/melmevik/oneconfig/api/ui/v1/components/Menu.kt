package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Moved to [org.melmevik.design.ui.components.ContextMenu]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.ContextMenu. This will be removed in a later release.",
	replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, modifier = modifier, content = content)", "org.melmevik.design.ui.components.ContextMenu"),
)
/**
 * The body is `= Unit`, so nothing is drawn and no argument is read. The parameter list stays as
 * it is so code already compiled against this signature keeps linking.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun ContextMenu(
	expanded: Boolean,
	offset: Offset,
	onDismiss: () -> Unit,
	modifier: Modifier = Modifier,
	content: @Composable ColumnScope.() -> Unit,
) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.ContextMenu]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.ContextMenu. This will be removed in a later release.",
	replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, entries = entries, modifier = modifier)", "org.melmevik.design.ui.components.ContextMenu"),
)
/**
 * This is the same no-op as the content form, for the entries form. Adding, removing or reordering
 * parameters changes the signature that existing binaries link to.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun ContextMenu(
	expanded: Boolean,
	offset: Offset,
	onDismiss: () -> Unit,
	entries: List<MenuEntry>,
	modifier: Modifier = Modifier,
) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.rememberContextMenuState]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.rememberContextMenuState. This will be removed in a later release.",
	replaceWith = ReplaceWith("rememberContextMenuState(popupSounds = popupSounds)", "org.melmevik.design.ui.components.rememberContextMenuState"),
)
/**
 * A new ContextMenuState is built on every call, and popupSounds has no effect on it.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun rememberContextMenuState(popupSounds: Boolean = true): ContextMenuState = ContextMenuState()

/**
 * Moved to [org.melmevik.design.ui.components.ContextMenuRoot]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@InternalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.ContextMenuRoot. This will be removed in a later release.",
	replaceWith = ReplaceWith("ContextMenuRoot(content = content)", "org.melmevik.design.ui.components.ContextMenuRoot"),
)
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith", "FunctionName")
fun ContextMenuRoot(content: @Composable () -> Unit) {
	// The content is still invoked, so anything wrapped in this root keeps composing. Dropping
	// this call would make the whole wrapped subtree disappear.
	content()
}

/**
 * HIDDEN keeps the function in the binary for callers that are already compiled. It also makes the
 * function unresolvable from source, so it cannot clash with the visible overloads.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
@Suppress("UNUSED_PARAMETER", "unused", "FunctionName")
fun ContextMenuHost(content: @Composable () -> Unit) {
	// This passes content straight through, as ContextMenuRoot does.
	content()
}

/**
 * Moved to [org.melmevik.design.ui.components.contextMenu]. This will be removed in a later release.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.contextMenu. This will be removed in a later release.",
	replaceWith = ReplaceWith("this.contextMenu(enabled = enabled, onOpened = onOpened, popupSounds = popupSounds, entries = entries)", "org.melmevik.design.ui.components.contextMenu"),
)
@Suppress("UNUSED_PARAMETER")
fun Modifier.contextMenu(
	enabled: Boolean = true,
	onOpened: (() -> Unit)? = null,
	popupSounds: Boolean = true,
	entries: () -> List<MenuEntry>,
): Modifier = this

/**
 * Because this overload is hidden, a source call written as `contextMenu { ... }` resolves only to
 * the overload above.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
@Suppress("UNUSED_PARAMETER", "unused")
fun Modifier.contextMenu(items: () -> List<MenuEntry>): Modifier = this

/**
 * Moved to [org.melmevik.design.ui.components.ContextMenu]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.ERROR,
	message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
	replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, modifier = modifier, content = content)", "org.melmevik.design.ui.components.ContextMenu"),
)
/**
 * ERROR rejects new source calls but keeps the method linkable for binaries built against this
 * signature without modifier.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun ContextMenu(
	expanded: Boolean,
	offset: Offset,
	onDismiss: () -> Unit,
	content: @Composable ColumnScope.() -> Unit,
) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.ContextMenu]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.ERROR,
	message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
	replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, entries = entries, modifier = modifier)", "org.melmevik.design.ui.components.ContextMenu"),
)
/**
 * This is the entries form of the ERROR-level overload without modifier, and it does nothing.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun ContextMenu(
	expanded: Boolean,
	offset: Offset,
	onDismiss: () -> Unit,
	entries: List<MenuEntry>,
) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.MenuItem]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.MenuItem. This will be removed in a later release.",
	replaceWith = ReplaceWith("MenuItem(label = label, onClick = onClick, modifier = modifier, icon = icon, painter = painter, detail = detail, style = style, size = size, enabled = enabled, selected = selected, checked = checked, shortcutHint = shortcutHint, badge = badge, tooltip = tooltip, danger = danger, leading = leading, trailing = trailing, interactionSource = interactionSource, sound = sound, dangerColor = dangerColor)", "org.melmevik.design.ui.components.MenuItem"),
)
/**
 * Every argument is ignored, so no row appears and onClick is never called. The replaceWith text
 * passes each parameter by name, so renaming one here breaks the automatic migration.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun MenuItem(
	label: String,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	icon: String? = null,
	painter: Painter? = null,
	detail: String? = null,
	style: ControlStyle? = null,
	size: MenuItemSize? = null,
	enabled: Boolean = true,
	selected: Boolean = false,
	checked: Boolean? = null,
	shortcutHint: String? = null,
	badge: String? = null,
	tooltip: String? = null,
	danger: Boolean = false,
	leading: (@Composable () -> Unit)? = null,
	trailing: (@Composable () -> Unit)? = null,
	interactionSource: MutableInteractionSource? = null,
	sound: UiSound? = null,
	dangerColor: Color = Color.Unspecified,
) = Unit

/**
 * The hidden overloads below keep older MenuItem signatures linkable, and each one does nothing.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
@Suppress("UNUSED_PARAMETER", "unused")
fun MenuItem(label: String, icon: String?, onClick: () -> Unit) = Unit

@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
/**
 * In this hidden form every parameter is required and positional, so its binary signature differs
 * from the visible MenuItem.
 */
@Suppress("UNUSED_PARAMETER", "unused")
fun MenuItem(
	label: String,
	icon: String?,
	detail: String?,
	size: MenuItemSize,
	danger: Boolean,
	selected: Boolean,
	enabled: Boolean,
	tooltip: String?,
	modifier: Modifier,
	leading: (@Composable () -> Unit)?,
	onClick: () -> Unit,
) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.MenuSurface]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.MenuSurface. This will be removed in a later release.",
	replaceWith = ReplaceWith("MenuSurface(modifier = modifier, maxHeight = maxHeight, surface = surface, tabNavigation = tabNavigation, content = content)", "org.melmevik.design.ui.components.MenuSurface"),
)
/**
 * This is a no-op, and content is never composed. ProvideMenuSurface below differs because it
 * still runs its content.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun MenuSurface(
	modifier: Modifier = Modifier,
	maxHeight: Dp = Dp.Unspecified,
	surface: (@Composable (Modifier) -> Modifier)? = null,
	tabNavigation: Boolean = false,
	content: @Composable ColumnScope.() -> Unit,
) = Unit

@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
@Suppress("UNUSED_PARAMETER", "unused")
fun MenuSurface(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.ProvideMenuSurface]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.ProvideMenuSurface. This will be removed in a later release.",
	replaceWith = ReplaceWith("ProvideMenuSurface(surface = surface, content = content)", "org.melmevik.design.ui.components.ProvideMenuSurface"),
)
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun ProvideMenuSurface(
	surface: @Composable (Modifier) -> Modifier,
	content: @Composable () -> Unit,
) {
	// Only surface is dropped, so the wrapped subtree still appears.
	content()
}

/**
 * This is a hidden older MenuList signature where size is required and non-null.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.HIDDEN,
	message = "Kept for binary compatibility",
)
@Suppress("UNUSED_PARAMETER", "unused")
fun MenuList(items: List<MenuEntry>, size: MenuItemSize, onPicked: () -> Unit) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.MenuList]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.WARNING,
	message = "Moved to design-ui as org.melmevik.design.ui.components.MenuList. This will be removed in a later release.",
	replaceWith = ReplaceWith("MenuList(entries = entries, onSelect = onSelect, modifier = modifier, size = size, surface = surface, tabNavigation = tabNavigation)", "org.melmevik.design.ui.components.MenuList"),
)
/**
 * No entry is rendered and onSelect is never called.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun MenuList(
	entries: List<MenuEntry>,
	onSelect: () -> Unit,
	modifier: Modifier = Modifier,
	size: MenuItemSize? = null,
	surface: (@Composable (Modifier) -> Modifier)? = null,
	tabNavigation: Boolean = false,
) = Unit

/**
 * Sound played by menu items.
 */
val LocalMenuSound: ProvidableCompositionLocal<UiSound> = compositionLocalOf { error("No menu sound provided") }

/**
 * Moved to [org.melmevik.design.ui.components.MenuItem]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.ERROR,
	message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
	replaceWith = ReplaceWith("MenuItem(label = label, onClick = onClick, modifier = modifier, icon = icon, painter = painter, detail = detail, style = style, size = size, enabled = enabled, selected = selected, checked = checked, shortcutHint = shortcutHint, badge = badge, tooltip = tooltip, danger = danger, leading = leading, trailing = trailing, interactionSource = interactionSource, sound = sound, dangerColor = dangerColor)", "org.melmevik.design.ui.components.MenuItem"),
)
/**
 * This is the ERROR-level two-argument form. Binaries calling it still link, and the call does
 * nothing.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun MenuItem(label: String, onClick: () -> Unit) = Unit

/**
 * Moved to [org.melmevik.design.ui.components.MenuList]. This will be removed in a later release.
 */
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
	level = DeprecationLevel.ERROR,
	message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
	replaceWith = ReplaceWith("MenuList(entries = entries, onSelect = onSelect, modifier = modifier, size = size, surface = surface, tabNavigation = tabNavigation)", "org.melmevik.design.ui.components.MenuList"),
)
/**
 * This is the ERROR-level two-argument form, and it does nothing when called from existing
 * binaries.
 */
@Suppress("UNUSED_PARAMETER", "unused", "DeprecatedCallableAddReplaceWith")
fun MenuList(entries: List<MenuEntry>, onSelect: () -> Unit) = Unit
