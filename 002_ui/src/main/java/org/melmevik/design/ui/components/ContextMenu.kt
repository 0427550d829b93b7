/*
 * Context menus: two controlled overloads render a popup directly while expanded, and a host-based
 * path lets any element open a menu through the nearest shared host. ContextMenuRoot installs one
 * ContextMenuHostState for the tree and renders ContextMenuLayer after the content. The
 * contextMenu modifier reads that host and, on a secondary press, a context-menu key or the
 * controller options button, builds an OpenContextMenu and hands it to host.show. That record
 * holds the window position, the entries, the opener's composition locals and a focus-restoring
 * callback. ContextMenuLayer then renders host.open under those locals and calls host.close on
 * dismiss.
 */
@file:JvmName("MenuKt")
@file:JvmMultifileClass

package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.currentCompositionLocalContext
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import org.apache.logging.log4j.LogManager
import org.melmevik.compose.host.controller.ControllerButton
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.compose.host.controller.controllerAction
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.host.PolyHost
import org.melmevik.design.ui.internal.components.RetainedPopup

/**
 * Null by default; a null value is how ContextMenuRoot and contextMenu detect that no host is
 * present. Being a static local, providing a different host invalidates the whole provided
 * subtree.
 */
internal val LocalContextMenuHost: ProvidableCompositionLocal<ContextMenuHostState?> =
    staticCompositionLocalOf { null }

private val CONTEXT_MENU_LOGGER = LogManager.getLogger("DesignUI")
/**
 * Shared across every caller so the missing-host warning is written at most once, even when many
 * modifiers reach it at the same time.
 */
private val missingHostLogged = AtomicBoolean(false)

/**
 * Controlled context menu that shows [content] at [offset].
 */
@ExperimentalDesignUiApi
@Composable
public fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning before any effect is set up means no escape handler or popup exists while
    // collapsed; expanding again composes them fresh.
    if (!expanded) return
    EscapeCloses(onDismiss)
    // This overload passes relative = true, while the host layer passes false with a window-space
    // position; keying remember on offset rebuilds the position only when the offset changes.
    val position = remember(offset) { PointPosition(offset, relative = true) }
    RetainedPopup(position, onDismiss, true) {
        MenuSurface(modifier, content = content)
    }
}

/** Controlled entry-based context menu. */
@ExperimentalDesignUiApi
@Composable
public fun ContextMenu(
    expanded: Boolean,
    offset: IntOffset,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
) {
    if (!expanded) return
    // No refresh callback is given, so this overload's entries change only when the caller passes
    // a new list.
    ContextMenuPopup(offset, true, entries, modifier, refresh = null, onDismiss = onDismiss)
}

/**
 * Remembers a [ContextMenuState] bound to the nearest context menu host.
 */
@ExperimentalDesignUiApi
@Composable
public fun rememberContextMenuState(popupSounds: Boolean = false): ContextMenuState {
    val host = LocalContextMenuHost.current
    // Keyed on host, so a different host yields a new state, and the DisposableEffect below then
    // closes the old one.
    val state = remember(host) { ContextMenuState(host) }
    // Written on every recomposition so the state sees the current locals and sound flag without
    // being recreated.
    state.locals = currentCompositionLocalContext
    state.popupSounds = popupSounds
    DisposableEffect(state) { onDispose { state.close() } }
    return state
}

/**
 * Provides a context menu host to [content] when none is present yet and renders its open menu.
 */
@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
public fun ContextMenuRoot(content: @Composable () -> Unit) {
    // A nested root reuses the outer host, so the tree shares one host and only the outermost root
    // renders a layer.
    if (LocalContextMenuHost.current != null) {
        content()
        return
    }
    val host = remember { ContextMenuHostState() }
    CompositionLocalProvider(LocalContextMenuHost provides host) {
        content()
        ContextMenuLayer(host)
    }
}

/**
 * Attaches a context menu with [entries] to this composable. The menu opens at the pointer on a
 * secondary press, and at the center of the element for the menu key, Shift+F10 or the controller
 * options button. Without a context menu host, such as [ContextMenuRoot], the menu cannot open.
 */
@ExperimentalDesignUiApi
public fun Modifier.contextMenu(
    enabled: Boolean = true,
    onOpened: (() -> Unit)? = null,
    popupSounds: Boolean = false,
    entries: () -> List<MenuEntry>,
): Modifier {
    // A disabled menu adds no modifier at all, so no key, pointer or controller handling is
    // attached.
    if (!enabled) return this
    return composed {
        val host = LocalContextMenuHost.current
        // Without a host the modifier does nothing beyond the one-time warning.
        if (host == null) {
            logMissingHost()
            Modifier
        } else {
            Modifier.contextMenuTrigger(host, onOpened, entries, popupSounds)
        }
    }
}

internal fun logMissingHost() {
    // compareAndSet lets only the first caller log; the Throwable records the stack trace of that
    // first use.
    if (missingHostLogged.compareAndSet(false, true)) {
        CONTEXT_MENU_LOGGER.warn(
            "A context menu was used outside any context menu host, so it cannot open. Wrap the Compose content in ProvidePolyTheme.",
            Throwable("Context menu used here"),
        )
    }
}

@Composable
internal fun Modifier.contextMenuTrigger(
    host: ContextMenuHostState,
    onOpened: (() -> Unit)?,
    entries: () -> List<MenuEntry>,
    popupSounds: Boolean = false,
): Modifier {
    // The handlers below are created once, so every input is read through rememberUpdatedState to
    // see the newest values rather than those from the first composition.
    val entriesState = rememberUpdatedState(entries)
    val popupSoundsState = rememberUpdatedState(popupSounds)
    val onOpenedState = rememberUpdatedState(onOpened)
    val designUiState = rememberUpdatedState(DesignUi.current)
    val localsState = rememberUpdatedState(currentCompositionLocalContext)
    val anchor = remember { AnchorHolder() }
    val focusRequester = remember { FocusRequester() }
    // Re-evaluates the entries lambda but only changes when emptiness flips, which switches the
    // controller action on or off.
    val hasEntries by remember { derivedStateOf { entriesState.value().isNotEmpty() } }
    // Handed to the opened menu; refocuses this element only if it lost focus and no controller is
    // active, and any failure from requestFocus is swallowed.
    val restoreFocus = {
        if (!anchor.focused && !Controllers.isActive()) runCatching { focusRequester.requestFocus() }
    }
    return this
        .onGloballyPositioned { anchor.coordinates = it }
        .focusRequester(focusRequester)
        .onFocusChanged { anchor.focused = it.hasFocus }
        .controllerAction(
            ControllerButton.X,
            formControlString("oneconfig.controller.options", "Options"),
            enabled = Controllers.isActive() && hasEntries,
        ) {
            // A controller press has no pointer position, so the menu opens at the element center.
            openContextMenuAtCenter(
                anchor, host, restoreFocus, entriesState, designUiState, localsState, popupSoundsState, onOpenedState,
            )
        }
        .onKeyEvent { event ->
            when {
                // Only KeyDown can open. The handler returns whether a menu actually opened, so
                // key-up events, other keys and refused opens propagate.
                event.type != KeyEventType.KeyDown -> false
                event.opensContextMenu() -> openContextMenuAtCenter(
                    anchor, host, restoreFocus, entriesState, designUiState, localsState, popupSoundsState, onOpenedState,
                )

                else -> false
            }
        }
        .pointerInput(host) {
            // pointerInput is keyed on host only; everything else comes from the updated states,
            // so the loop is not restarted when those change.
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    // Only presses with the secondary button down and the primary up qualify;
                    // moves, releases and chorded presses are skipped, and no event is consumed.
                    if (event.type != PointerEventType.Press || !event.secondaryPress()) continue
                    if (isRecordingKeybind(designUiState.value)) continue
                    // Each failing check waits for the next event instead of leaving the loop.
                    val coordinates = anchor.coordinates ?: continue
                    if (!coordinates.isAttached) continue
                    val menuEntries = entriesState.value()
                    if (menuEntries.isEmpty()) continue
                    val position = event.changes.firstOrNull()?.position ?: continue
                    // The pointer position is local to the element, so it is converted to window
                    // space and rounded; for example, local (10.4, 5.6) in an element at window
                    // (100, 200) gives (110, 206).
                    host.show(
                        OpenContextMenu(
                            coordinates.localToWindow(position).round(),
                            menuEntries,
                            null,
                            restoreFocus,
                            localsState.value,
                            entriesState,
                            popupSoundsState.value,
                        ),
                    )
                    // Runs after show, once for each menu opened this way.
                    onOpenedState.value?.invoke()
                }
            }
        }
}

/**
 * Renders the menu that is currently open in [host].
 */
@Composable
internal fun ContextMenuLayer(
    host: ContextMenuHostState,
) {
    // Nothing is rendered while no menu is open.
    val menu = host.open ?: return
    // key(menu) drops the remembered entries and stamp whenever a different menu object opens, so
    // no state carries over between menus.
    key(menu) {
        var entries by remember { mutableStateOf(menu.entries) }
        // Counts refreshes; after each one the entries are read again on the next frame.
        var stamp by remember { mutableIntStateOf(0) }
        val source = menu.source
        // Given to menu items through LocalMenuRefresh; it re-reads the entries at once and bumps
        // stamp. Only non-empty results replace the list, so an empty read keeps the current
        // entries.
        val refresh = source?.let { read ->
            {
                val next = read.value()
                if (next.isNotEmpty()) entries = next
                stamp += 1
            }
        }
        // The effect restarts on each new stamp and also when the opener supplies a new entries
        // lambda, which is captured here so the delayed read uses the latest one.
        if (source != null && stamp > 0) {
            val latest = source.value
            LaunchedEffect(stamp, latest) {
                withFrameNanos { }
                val next = latest()
                if (next.isNotEmpty()) entries = next
            }
        }
        val localContext = menu.locals
        // A menu without captured locals renders under this layer's locals; otherwise the opener's
        // locals are restored so the popup sees the same values as the element that opened it.
        if (localContext == null) {
            ContextMenuPopup(
                menu.at, false, entries, Modifier, refresh,
                popupSounds = menu.popupSounds,
                onDismiss = { host.close(menu) },
            )
        } else {
            CompositionLocalProvider(localContext) {
                ContextMenuPopup(
                    menu.at, false, entries, Modifier, refresh,
                    popupSounds = menu.popupSounds,
                    onDismiss = { host.close(menu) },
                )
            }
        }
    }
}

/**
 * Shared by the controlled entry overload and the host layer, so escape handling, sounds,
 * positioning and the refresh local are wired the same way for both.
 */
@Composable
private fun ContextMenuPopup(
    at: IntOffset,
    relative: Boolean,
    entries: List<MenuEntry>,
    modifier: Modifier,
    refresh: (() -> Unit)?,
    popupSounds: Boolean = false,
    onDismiss: () -> Unit,
) {
    EscapeCloses(onDismiss)
    PopupSounds(popupSounds)
    val position = remember(at, relative) { PointPosition(at, relative) }
    RetainedPopup(position, onDismiss, true) {
        CompositionLocalProvider(LocalMenuRefresh provides refresh) {
            MenuList(entries, onDismiss, modifier)
        }
    }
}

/**
 * Every opening path checks this first and does nothing while it returns true.
 */
private fun isRecordingKeybind(host: PolyHost): Boolean = runCatching {
    // A host that fails to answer counts as not capturing input.
    host.isCapturingInput
}.getOrNull() ?: false

/**
 * Matches Key.Menu, native key code 525, or F10 only while Shift is held; F10 alone does not open.
 */
private fun KeyEvent.opensContextMenu(): Boolean = key == Key.Menu || key.nativeKeyCode == 525 ||
        (key == Key.F10 && isShiftPressed)

internal fun PointerEvent.secondaryPress(): Boolean =
    buttons.isSecondaryPressed && !buttons.isPrimaryPressed

/**
 * Each axis rounds on its own with ties toward positive infinity, so 2.5 becomes 3 and -2.5
 * becomes -2.
 */
internal fun Offset.round(): IntOffset = IntOffset(x.roundToInt(), y.roundToInt())

/**
 * Returns true only when a menu was shown, which lets the key handler consume the event just in
 * that case.
 */
private fun openContextMenuAtCenter(
    anchor: AnchorHolder,
    host: ContextMenuHostState,
    restoreFocus: () -> Unit,
    entriesState: State<() -> List<MenuEntry>>,
    designUi: State<PolyHost>,
    localsState: State<CompositionLocalContext>,
    popupSoundsState: State<Boolean>,
    onOpenedState: State<(() -> Unit)?>,
): Boolean {
    if (isRecordingKeybind(designUi.value)) return false
    val coordinates = anchor.coordinates ?: return false
    if (!coordinates.isAttached) return false
    val entries = entriesState.value()
    if (entries.isEmpty()) return false
    // Open at the element center rather than its top-left origin.
    val center = Offset(coordinates.size.width / 2f, coordinates.size.height / 2f)
    // For example, a 120 by 40 element gives local (60, 20), which is then converted to window
    // coordinates and rounded.
    host.show(
        OpenContextMenu(
            coordinates.localToWindow(center).round(),
            entries,
            null,
            restoreFocus,
            localsState.value,
            entriesState,
            popupSoundsState.value,
        ),
    )
    onOpenedState.value?.invoke()
    return true
}
