/*
 * Deprecated forwarding layer for the context-menu API: each call is handed to the design-ui
 * component of the same name, and old and new types are converted through toKit and toOld where
 * they differ. JvmMultifileClass together with JvmName("MenuKt") compiles these top-level
 * functions into a shared MenuKt facade class. The HIDDEN and ERROR overloads keep older JVM
 * signatures in place for already-compiled callers, while stopping new source code from calling
 * them.
 */
@file:JvmMultifileClass
@file:JvmName("MenuKt")

package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import org.melmevik.design.ui.components.contextMenu as designContextMenu
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.MappedList
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * Content overload: the arguments go straight through in order to design-ui, with no type
 * conversion, because content and modifier are already the types design-ui expects.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ContextMenu. This will be removed in a later release.",
    ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, modifier = modifier, content = content)", "org.melmevik.design.ui.components.ContextMenu"),
)
@Composable
@ExperimentalOneConfigUiApi
fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = org.melmevik.design.ui.components.ContextMenu(expanded, offset, onDismiss, modifier, content)

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ContextMenu. This will be removed in a later release.",
    ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, entries = entries, modifier = modifier)", "org.melmevik.design.ui.components.ContextMenu"),
)
/**
 * Each call maps the whole entries list through toKit, building a new list before it is passed on.
 */
@Composable
@ExperimentalOneConfigUiApi
fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
) = org.melmevik.design.ui.components.ContextMenu(expanded, offset, onDismiss, entries.map { it.toKit() }, modifier)

@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.rememberContextMenuState. This will be removed in a later release.",
    ReplaceWith("rememberContextMenuState(popupSounds = popupSounds)", "org.melmevik.design.ui.components.rememberContextMenuState"),
)
/**
 * The state is created by design-ui and then converted back with toOld, so callers keep receiving
 * the old ContextMenuState type.
 */
public fun rememberContextMenuState(popupSounds: Boolean = false): ContextMenuState =
    org.melmevik.design.ui.components.rememberContextMenuState(popupSounds).toOld()

@InternalOneConfigUiApi
@Composable
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ContextMenuRoot. This will be removed in a later release.",
    ReplaceWith("ContextMenuRoot(content = content)", "org.melmevik.design.ui.components.ContextMenuRoot"),
)
fun ContextMenuRoot(content: @Composable () -> Unit) = org.melmevik.design.ui.components.ContextMenuRoot(content)

/**
 * HIDDEN keeps ContextMenuHost in the bytecode for compiled callers but hides it from source; it
 * simply calls ContextMenuRoot.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@Composable
@ExperimentalOneConfigUiApi
fun ContextMenuHost(content: @Composable () -> Unit) = ContextMenuRoot(content)

@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.contextMenu. This will be removed in a later release.",
    ReplaceWith("this.contextMenu(enabled = enabled, onOpened = onOpened, popupSounds = popupSounds, entries = entries)", "org.melmevik.design.ui.components.contextMenu"),
)
/**
 * The entries lambda is not run here. The wrapper lambda calls entries() only when design-ui
 * invokes it, then passes the result to MappedList with toKit instead of mapping it into a new
 * list at this point.
 */
fun Modifier.contextMenu(
    enabled: Boolean = true,
    onOpened: (() -> Unit)? = null,
    popupSounds: Boolean = false,
    entries: () -> List<MenuEntry>,
): Modifier = designContextMenu(enabled, onOpened, popupSounds) { MappedList(entries()) { it.toKit() } }

/**
 * JvmName pins the JVM method name to contextMenu. The old items parameter is passed on as
 * entries, so enabled, onOpened and popupSounds take their defaults of true, null and false.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@ExperimentalOneConfigUiApi
@Composable
@JvmName("contextMenu")
fun Modifier.contextMenu(items: () -> List<MenuEntry>): Modifier = contextMenu(entries = items)


// kept for binary compatibility.

@Deprecated(
    message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, modifier = modifier, content = content)", "org.melmevik.design.ui.components.ContextMenu"),
    level = DeprecationLevel.ERROR,
)
/**
 * ERROR level makes source calls fail to compile but keeps the initial signature without modifier;
 * it fills in the plain Modifier.
 */
@Composable
@ExperimentalOneConfigUiApi
fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = ContextMenu(expanded, offset, onDismiss, Modifier, content)

@Deprecated(
    message = "This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.",
    replaceWith = ReplaceWith("ContextMenu(expanded = expanded, offset = offset, onDismiss = onDismiss, entries = entries, modifier = modifier)", "org.melmevik.design.ui.components.ContextMenu"),
    level = DeprecationLevel.ERROR,
)
/**
 * Like the overload above, this one supplies the plain Modifier and delegates to the entries
 * overload, which performs the toKit mapping.
 */
@Composable
@ExperimentalOneConfigUiApi
fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
) = ContextMenu(expanded, offset, onDismiss, entries, Modifier)
