/*
 * Keeps the v1 menu API as deprecated wrappers that forward each call to the design-ui menu
 * components. On the way, v1 style, size, sound and entry values are converted with toKit. Main
 * overloads carry the full parameter set. Older signatures stay as HIDDEN or ERROR overloads whose
 * bodies call the main overload with named arguments, so compiled callers still link while new
 * source cannot choose them. JvmMultifileClass with JvmName MenuKt places these top-level members
 * in a JVM facade class named MenuKt, where existing binaries look them up.
 */
@file:JvmMultifileClass
@file:JvmName("MenuKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/** Default [UiSound] for [MenuItem]s (compositionLocal). */
public val LocalMenuSound: ProvidableCompositionLocal<UiSound?> = staticCompositionLocalOf { UiSound.Click }

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.MenuItem]. This will be removed in
 * a later release.
 *
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuItem. This will be removed in a later " +
        "release.",
    replaceWith = ReplaceWith(
        "MenuItem(label = label, onClick = onClick, modifier = modifier, icon = icon, painter = painter, " +
            "detail = detail, style = style, size = size, enabled = enabled, selected = selected, checked = " +
            "checked, shortcutHint = shortcutHint, badge = badge, tooltip = tooltip, danger = danger, " +
            "leading = leading, trailing = trailing, interactionSource = interactionSource, sound = sound, " +
            "dangerColor = dangerColor)",
        imports = ["org.melmevik.design.ui.components.MenuItem"],
    ),
)
/**
 * The sound default is read from LocalMenuSound whenever the caller composes, so a surrounding
 * provider changes it. An explicit null, or a provided null, reaches design-ui as null through the
 * safe call below instead of falling back to Click.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MenuItem(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: String? = null,
    painter: Painter? = null,
    detail: String? = null,
    style: ControlStyle = ControlStyle.Ghost,
    size: MenuItemSize = MenuDefaults.size,
    enabled: Boolean = true,
    selected: Boolean = false,
    checked: Boolean? = null,
    shortcutHint: String? = null,
    badge: String? = null,
    tooltip: String? = null,
    danger: Boolean = false,
    leading: @Composable (() -> Unit)? = null,
    trailing: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    sound: UiSound? = LocalMenuSound.current,
    dangerColor: Color = Color.Unspecified,
) {
    // Arguments bind by position to the design-ui parameter order. Neighbours share types:
    // shortcutHint, badge and tooltip are all String?, and enabled and selected are both Boolean.
    // A reorder on either side would swap these values without a compile error.
    org.melmevik.design.ui.components.MenuItem(
        label, onClick, modifier, icon, painter, detail,
        style.toKit(), size.toKit(), enabled, selected, checked, shortcutHint,
        badge, tooltip, danger, leading, trailing, interactionSource,
        sound?.toKit(), dangerColor,
    )
}

/** Kept for binary compatibility. */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun MenuItem(label: String, icon: String?, onClick: () -> Unit) {
    // HIDDEN removes this overload from source resolution but keeps the JVM method, so the named
    // call here cannot pick itself and lands on the main overload. For example, MenuItem("Open",
    // "folder", onClick) from an old binary renders with every other parameter at its main
    // default.
    MenuItem(label = label, onClick = onClick, icon = icon)
}

/** Kept for binary compatibility. */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun MenuItem(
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
) {
    // Parameters missing from this old signature, such as painter, style, checked and sound, take
    // the main overload's defaults, so sound still comes from LocalMenuSound.
    MenuItem(
        label = label, onClick = onClick, modifier = modifier, icon = icon, detail = detail,
        size = size, enabled = enabled, selected = selected, tooltip = tooltip, danger = danger, leading = leading,
    )
}

/** Kept for binary compatibility. */
@Deprecated(
    message = "This method is kept for binary compatibility purposes, please use the main overload. This overload " +
        "corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
    replaceWith = ReplaceWith(
        "MenuItem(label = label, onClick = onClick, modifier = modifier, icon = icon, painter = painter, " +
            "detail = detail, style = style, size = size, enabled = enabled, selected = selected, checked = " +
            "checked, shortcutHint = shortcutHint, badge = badge, tooltip = tooltip, danger = danger, " +
            "leading = leading, trailing = trailing, interactionSource = interactionSource, sound = sound, " +
            "dangerColor = dangerColor)",
        imports = ["org.melmevik.design.ui.components.MenuItem"],
    ),
)
/**
 * ERROR still lets this overload take part in resolution, so a call with exactly label and onClick
 * would choose it. The method stays in bytecode while new source using it fails to compile.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MenuItem(label: String, onClick: () -> Unit) {
    // The explicit modifier makes this resolve to the main overload instead of itself.
    MenuItem(label = label, onClick = onClick, modifier = Modifier)
}

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.MenuSurface]. This will be removed in
 * a later release.
 *
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuSurface. This will be removed in a " +
        "later release.",
    replaceWith = ReplaceWith(
        "MenuSurface(modifier = modifier, maxHeight = maxHeight, surface = surface, " +
            "tabNavigation = tabNavigation, content = content)",
        imports = ["org.melmevik.design.ui.components.MenuSurface"],
    ),
)
/**
 * Forwards every value unchanged because none is a v1 type needing toKit; maxHeight defaults to
 * Dp.Unspecified.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MenuSurface(
    modifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Positional, so the order must follow the design-ui MenuSurface parameters.
    org.melmevik.design.ui.components.MenuSurface(modifier, maxHeight, surface, tabNavigation, content)
}

/** Kept for binary compatibility. */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun MenuSurface(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Being HIDDEN, this overload is invisible to the call here, which reaches the main overload
    // with maxHeight, surface and tabNavigation at their defaults.
    MenuSurface(modifier = modifier, content = content)
}

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.ProvideMenuSurface]. This will be
 * removed in a later release.
 *
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ProvideMenuSurface. This will be removed " +
        "in a later release.",
    replaceWith = ReplaceWith(
        "ProvideMenuSurface(surface = surface, content = content)",
        imports = ["org.melmevik.design.ui.components.ProvideMenuSurface"],
    ),
)
@ExperimentalOneConfigUiApi
@Composable
public fun ProvideMenuSurface(surface: @Composable (Modifier) -> Modifier, content: @Composable () -> Unit) {
    // Both lambdas pass through as they are; this wrapper adds no behaviour of its own.
    org.melmevik.design.ui.components.ProvideMenuSurface(surface, content)
}

/** Kept for binary compatibility. */
@Deprecated(message = "Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
public fun MenuList(items: List<MenuEntry>, size: MenuItemSize, onPicked: () -> Unit) {
    // Maps the old names to the new ones, items to entries and onPicked to onSelect; modifier,
    // surface and tabNavigation take their defaults.
    MenuList(entries = items, onSelect = onPicked, size = size)
}

/**
 * Moved to design-ui as [org.melmevik.design.ui.components.MenuList]. This
 * will be removed in a later release.
 *
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MenuList. This will be removed in a later " +
        "release.",
    replaceWith = ReplaceWith(
        "MenuList(entries = entries, onSelect = onSelect, modifier = modifier, size = size, " +
            "surface = surface, tabNavigation = tabNavigation)",
        imports = ["org.melmevik.design.ui.components.MenuList"],
    ),
)
/**
 * The default size is MenuItemSize.Compact, unlike MenuItem, which defaults to MenuDefaults.size.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MenuList(
    entries: List<MenuEntry>,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    size: MenuItemSize = MenuItemSize.Compact,
    surface: (@Composable (Modifier) -> Modifier)? = null,
    tabNavigation: Boolean = false,
) {
    // Each entry is converted with toKit, in list order, into a new list on every composition; an
    // empty list stays empty.
    org.melmevik.design.ui.components.MenuList(
        entries.map { it.toKit() }, onSelect, modifier, size.toKit(), surface, tabNavigation,
    )
}

/** Kept for binary compatibility. */
@Deprecated(
    message = "This method is kept for binary compatibility purposes, please use the main overload. This overload " +
        "corresponds to the initial version.",
    level = DeprecationLevel.ERROR,
    replaceWith = ReplaceWith(
        "MenuList(entries = entries, onSelect = onSelect, modifier = modifier, size = size, " +
            "surface = surface, tabNavigation = tabNavigation)",
        imports = ["org.melmevik.design.ui.components.MenuList"],
    ),
)
/**
 * Same pattern as the two-parameter MenuItem: ERROR blocks new source use while the method stays
 * for compiled callers.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MenuList(entries: List<MenuEntry>, onSelect: () -> Unit) {
    // The explicit modifier makes this resolve to the main overload instead of itself.
    MenuList(entries = entries, onSelect = onSelect, modifier = Modifier)
}
