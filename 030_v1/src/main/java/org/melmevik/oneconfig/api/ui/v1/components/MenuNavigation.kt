/*
 * Connects composable menu rows to a MenuNavLevel navigation model: each row registers a
 * MenuNavItem with its level while composed, reports hover changes, and stores its window position
 * and focus state on that item. A separate effect reads the level's hoverIntent and opens the
 * hovered row's submenu after a short delay. Focus is routed through the level's controller, whose
 * probing level decides which rows can take focus. When the level is null, every helper does
 * nothing.
 */
package org.melmevik.oneconfig.api.ui.v1.components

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

/**
 * Null means the row is outside any menu, so rememberMenuNavItem returns null and the other
 * helpers skip their work.
 */
internal val LocalMenuLevel = staticCompositionLocalOf<MenuNavLevel?> { null }

// Sentinel for an unplaced row.
private const val UNPLACED = Int.MIN_VALUE

/**
 * Registers a row with its [MenuNavLevel] for as long as it stays in the composition.
 */
@Composable
internal fun rememberMenuNavItem(
    level: MenuNavLevel?,
    label: String,
    enabled: Boolean,
    submenu: Boolean,
    activate: () -> Unit,
): MenuNavItem? {
    if (level == null) return null

    // Keyed on level, so a row that moves to another level gets a fresh item instead of reusing
    // one registered elsewhere.
    val item = remember(level) { MenuNavItem(level) }
    val latestActivate by rememberUpdatedState(activate)
    // Runs after each successful composition, so the item always carries the latest parameters,
    // and activate always calls the newest callback.
    SideEffect {
        item.label = label
        item.enabled = enabled
        item.hasSubmenu = submenu
        item.activate = { latestActivate() }
    }

    // Unregisters on disposal or when the level changes, so a level never keeps a row that has
    // left the composition.
    DisposableEffect(level, item) {
        level.register(item)
        onDispose { level.unregister(item) }
    }
    return item
}

// Only a row seen hovered may produce an unhover.
@Composable
internal fun MenuNavHover(level: MenuNavLevel?, item: MenuNavItem?, hovered: Boolean) {
    level ?: return
    item ?: return
    // A one-element array can be updated inside the effect without triggering recomposition.
    val seen = remember(item) { booleanArrayOf(false) }
    // For example, a row first composed with hovered false sends nothing; after it goes true and
    // then false, it sends unhover exactly once.
    LaunchedEffect(item, hovered) {
        when {
            hovered -> level.hover(item)
            seen[0] -> level.unhover(item)
        }
        seen[0] = hovered
    }
}

/** Debounces submenu opening while hover moves between rows. */
@Composable
internal fun MenuHoverIntentEffect(level: MenuNavLevel) {
    val target = level.hoverIntent
    LaunchedEffect(level, target) {
        // A change of target restarts the effect, which cancels the pending delay; a target that
        // is already the open child is skipped.
        if (target != null && target != level.openChild) {
            delay(200L)
            // Hovering a disabled row, or one without a submenu, closes any open child.
            level.openChild = if (target.hasSubmenu && target.enabled) target else null
        }
    }
}

/**
 * Records the row's live top-left in window coordinates.
 */
internal fun Modifier.menuNavPosition(item: MenuNavItem?): Modifier {
    if (item == null) return this
    return composed {
        val bringIntoView = remember { BringIntoViewRequester() }
        val revealRequest = item.revealRequest
        // Each new nonzero revealRequest scrolls the row into view; zero requests nothing.
        LaunchedEffect(item, revealRequest) {
            if (revealRequest != 0) bringIntoView.bringIntoView()
        }
        Modifier
            .bringIntoViewRequester(bringIntoView)
            .onGloballyPositioned { coordinates ->
                val position = coordinates.positionInWindow()
                item.top = position.y.roundToInt()
                item.left = position.x.roundToInt()
            }
            .semantics {
                // Focus requests are routed through the owning controller.
                requestFocus { item.level.controller.focusRow(item) }
            }
            .focusRequester(item.focus)
            .onFocusChanged { state ->
                // The focused row becomes the controller's probed row.
                val controller = item.level.controller
                when {
                    // On focus loss, probed is cleared only if this row still holds it, so another
                    // row's newer focus is kept.
                    state.isFocused -> controller.probed = item
                    controller.probed == item -> controller.probed = null
                }
            }
            .focusProperties {
                // Rows are focusable only while their level is being probed.
                canFocus = item.level.controller.probing == item.level
            }
            .focusTarget()
    }
}
