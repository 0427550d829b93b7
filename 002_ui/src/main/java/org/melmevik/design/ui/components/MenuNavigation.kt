package org.melmevik.design.ui.components

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.semantics.requestFocus
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/** The nearest enclosing [MenuNavLevel]; null in a list that isn't a menu. */
val LocalMenuLevel = staticCompositionLocalOf<MenuNavLevel?> { null }

/** Sentinel for a row that hasn't been laid out yet. */
internal const val UNPLACED = Int.MIN_VALUE

/**
 * Creates a [MenuNavItem] for [level] and keeps it registered there while it is in the
 * composition. Returns `null` outside a menu.
 *
 * [activate] is held through [rememberUpdatedState], so the item always runs the latest
 * action without being registered again.
 */
@Composable
fun rememberMenuNavItem(
    level: MenuNavLevel?,
    label: String,
    enabled: Boolean,
    submenu: Boolean,
    activate: () -> Unit,
): MenuNavItem? {
    if (level == null) return null
    // A new level gets a new item. The effect below unregisters the old one from its own level.
    val item = remember(level) { MenuNavItem(level) }
    val currentActivate by rememberUpdatedState(activate)
    // Runs only after a composition commits, so the item never holds values from an abandoned one.
    SideEffect {
        item.label = label
        item.enabled = enabled
        item.hasSubmenu = submenu
        // Reads the updated state at call time, so it always runs the newest action.
        item.activate = { currentActivate() }
    }
    DisposableEffect(level, item) {
        level.register(item)
        onDispose { level.unregister(item) }
    }
    return item
}

/**
 * Forwards hover changes of [item] to [level]. A per-item flag makes the unhover fire only
 * after the item has actually been seen hovered.
 */
@Composable
fun MenuNavHover(
    level: MenuNavLevel?,
    item: MenuNavItem?,
    hovered: Boolean,
) {
    if (level == null || item == null) return
    // Kept in an array so writing it doesn't cause recomposition. It starts false, so an item that
    // first composes unhovered sends no unhover.
    val prevHovered = remember(item) { booleanArrayOf(false) }
    LaunchedEffect(item, hovered) {
        if (hovered) level.hover(item) else if (prevHovered[0]) level.unhover(item)
        prevHovered[0] = hovered
    }
}

/**
 * Drives [MenuNavLevel.openChild] from the hover intent: after
 * [MenuDefaults.SUBMENU_DELAY_MILLIS] on a new item, its submenu opens if it has one and is
 * enabled; otherwise the open child is closed.
 */
@Composable
fun MenuHoverIntentEffect(level: MenuNavLevel) {
    val intent = level.hoverIntent
    LaunchedEffect(level, intent) {
        // Keyed on the intent, so a newer intent cancels a pending delay and only an intent that
        // stays put for the whole delay acts. An intent that is already the open child is left
        // alone.
        if (intent == null || intent === level.openChild) return@LaunchedEffect
        delay(MenuDefaults.SUBMENU_DELAY_MILLIS)
        level.openChild = intent.takeIf { it.hasSubmenu && it.enabled }
    }
}

/**
 * Tracks the item's window-space position, brings it into view on each reveal request and
 * attaches its focus node. The row can take focus only while the controller is probing
 * the item's level.
 */
fun Modifier.menuNavPosition(item: MenuNavItem?): Modifier {
    if (item == null) return this
    return composed {
        val bringIntoViewRequester = remember { BringIntoViewRequester() }
        val reveal = item.revealRequest
        // A request of 0 means none was made, so a first composition doesn't scroll. Each new
        // value relaunches the effect and reveals again.
        LaunchedEffect(item, reveal) { if (reveal != 0) bringIntoViewRequester.bringIntoView() }
        Modifier
            .bringIntoViewRequester(bringIntoViewRequester)
            .onGloballyPositioned { coords ->
                val pos = coords.positionInWindow()
                item.top = pos.y.roundToInt()
                item.left = pos.x.roundToInt()
            }
            // Semantic focus requests go through the controller.
            .semantics { requestFocus { item.level.controller.focusRow(item) } }
            .focusRequester(item.focus)
            // Mirror Compose focus into the controller's probed item.
            .onFocusChanged { state ->
                val controller = item.level.controller
                when {
                    state.isFocused -> controller.probed = item
                    // Clear only if this row is still the probed one, so a late blur can't erase a
                    // row that has already gained focus.
                    controller.probed === item -> controller.probed = null
                }
            }
            .focusProperties { canFocus = item.level.controller.probing === item.level }
            .focusTarget()
    }
}
