package org.melmevik.design.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.components.RetainedPopup

/**
 * Floating menu built from [entries], anchored where it is declared.
 *
 * The menu is shown in a popup, so it never shifts surrounding content. [sound] and [popupSounds]
 * are provided to the menu through [LocalMenuSound] and [LocalPopupSounds].
 *
 * Width: pass [matchAnchorWidth] = true to make the popup at least as wide as its anchor.
 * Otherwise pass an explicit [modifier] width or leave it flexible.
 */
@Composable
@ExperimentalDesignUiApi
fun DropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    maxHeight: Dp = popupMaxHeight(),
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
) {
    // Nested menu items read the sound settings from these locals, not from parameters.
    CompositionLocalProvider(
        LocalMenuSound provides sound,
        LocalPopupSounds provides popupSounds,
    ) {
        // trigger = null means focus is never handed back to an anchor on close.
        TriggeredDropdownMenu(expanded, onDismiss, entries, trigger = null, modifier = modifier, placement = placement, matchAnchorWidth = matchAnchorWidth, maxHeight = maxHeight, gap = gap, flip = flip, tabNavigation = tabNavigation)
    }
}

/**
 * [DropdownMenu] with custom [content] placed in a menu surface.
 */
@Composable
@ExperimentalDesignUiApi
fun DropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
    sound: UiSound? = UiSound.Click,
    popupSounds: Boolean = LocalPopupSounds.current,
    content: @Composable ColumnScope.() -> Unit,
) {
    CompositionLocalProvider(
        LocalMenuSound provides sound,
        LocalPopupSounds provides popupSounds,
    ) {
        TriggeredDropdownMenu(expanded, onDismiss, trigger = null, modifier = modifier, placement = placement, matchAnchorWidth = matchAnchorWidth, gap = gap, flip = flip, tabNavigation = tabNavigation, content = content)
    }
}

/**
 * [DropdownMenu] tied to a [PopupTrigger] that is attached to its anchor with [popupTrigger].
 */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
fun TriggeredDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    entries: List<MenuEntry>,
    trigger: PopupTrigger?,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    maxHeight: Dp = popupMaxHeight(),
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
) {
    // The anchor-width minimum wraps the caller's modifier, so a smaller explicit width is raised
    // to the anchor's width.
    AnchoredPopup(expanded, onDismiss, placement, gap, matchAnchorWidth, trigger, flip) { anchorWidth ->
        MenuList(entries, onDismiss, modifier = anchorWidth.then(modifier).heightIn(max = maxHeight), tabNavigation = tabNavigation)
    }
}

/**
 * [DropdownMenu] for custom content, tied to a [PopupTrigger] that is attached to its anchor
 * with [popupTrigger].
 */
@OptIn(ExperimentalDesignUiApi::class)
@Composable
fun TriggeredDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    trigger: PopupTrigger?,
    modifier: Modifier = Modifier,
    placement: Placement = Placement.BelowStart,
    matchAnchorWidth: Boolean = false,
    gap: Dp = MenuDefaults.anchorGap,
    flip: Boolean = true,
    tabNavigation: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    AnchoredPopup(expanded, onDismiss, placement, gap, matchAnchorWidth, trigger, flip) { anchorWidth ->
        MenuSurface(modifier = anchorWidth.then(modifier), maxHeight = popupMaxHeight(), tabNavigation = tabNavigation, content = content)
    }
}

/** Remembers a [PopupTrigger] to pass to [TriggeredDropdownMenu]. */
@Composable
fun rememberPopupTrigger(): PopupTrigger = remember { PopupTrigger() }

/**
 * hasFocus is also true when a descendant of the anchor holds focus, so focus is handed back after
 * the menu closes in that case too.
 */
fun Modifier.popupTrigger(trigger: PopupTrigger): Modifier =
    focusRequester(trigger.focusRequester).onFocusChanged { trigger.focused = it.hasFocus }

@Composable
fun AnchoredPopup(
    expanded: Boolean,
    onDismiss: () -> Unit,
    placement: Placement,
    gap: Dp = 6.dp,
    matchAnchorWidth: Boolean = false,
    trigger: PopupTrigger? = null,
    flip: Boolean = true,
    content: @Composable (Modifier) -> Unit,
) {
    // Belongs to AnchoredPopup, not the expanded branch, so it is still active when that branch's
    // onDispose launches into it.
    val scope = rememberCoroutineScope()
    // Starts hidden so the first open animates in.
    val transitionState = remember { MutableTransitionState(false) }
    // Set on every recomposition; this drives AnimatedVisibility, and currentState lags behind
    // until the animation settles.
    transitionState.targetState = expanded
    // Still closing? Keep content composed until the exit animation finishes.
    if (!expanded && transitionState.isIdle && !transitionState.currentState) return

    // An empty node placed where the popup is declared; its parent's width is the anchor's width.
    val anchorWidth = remember { mutableIntStateOf(0) }
    if (matchAnchorWidth) {
        Layout(
            content = {},
            modifier = Modifier.onPlaced { coords -> anchorWidth.intValue = coords.parentCoordinates?.size?.width ?: 0 },
        ) { _, _ -> layout(0, 0) {} }
    }

    if (expanded) {
        // Hand focus back to the trigger on close if it had focus when the menu opened.
        if (trigger != null) {
            // Captured once, when this branch enters composition (the menu opening), so later
            // focus moves into the menu do not change it.
            val hadFocus = remember(trigger) { trigger.focused }
            DisposableEffect(trigger) {
                onDispose {
                    // onDispose runs when expanded turns false or the popup leaves composition.
                    // The focus request is launched in the outer scope rather than made inside the
                    // disposal itself.
                    if (hadFocus) scope.launch { trigger.focusRequester.requestFocus() }
                }
            }
        }
        EscapeCloses(onDismiss)
        PopupSounds()
    }
    val currentOnDismiss by rememberUpdatedState(onDismiss)

    val density = LocalDensity.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val origin = remember(placement, isRtl) { transformOrigin(placement, isRtl) }
    val provider = rememberAnchoredPosition(placement, gap, flip)

    // Outside-dismiss is forwarded only while the popup is meant to be open, so clicks during the
    // exit animation do not call onDismiss a second time. currentOnDismiss always holds the latest
    // lambda.
    RetainedPopup(provider, { if (transitionState.targetState) currentOnDismiss() }, true) {
        // anchorWidth stays 0 until the marker node is first placed, so the first frame has no
        // minimum width.
        val width = if (matchAnchorWidth && anchorWidth.intValue > 0) {
            // Converts pixels to dp; e.g. a 240 px anchor at density 2 gives a 120 dp minimum.
            Modifier.widthIn(min = with(density) { anchorWidth.intValue.toDp() })
        } else {
            Modifier
        }
        PopupMotion(transitionState, origin) {
            content(width)
        }
    }
}

/**
 * Plays the open sound when the popup enters composition, if [enabled].
 */
@Composable
fun PopupSounds(enabled: Boolean = LocalPopupSounds.current) {
    if (!enabled) return
    // Keyed on Unit, so the sound plays once per entry into composition. Because the call sits
    // under if (expanded), that means once per opening, not once per recomposition.
    DisposableEffect(Unit) {
        playUiSound(UiSound.Open)
        onDispose { }
    }
}

/**
 * Popup entry/exit: fade plus a [POPUP_HIDDEN_SCALE] -> 1 scale around [origin], passed through
 * [Motion].
 */
@Composable
fun PopupMotion(
    transitionState: MutableTransitionState<Boolean>,
    origin: TransformOrigin,
    content: @Composable () -> Unit,
) {
    AnimatedVisibility(
        visibleState = transitionState,
        enter = Motion.enter(fadeIn(tween(Motion.standard)) + scaleIn(tween(Motion.standard), POPUP_HIDDEN_SCALE, origin)),
        exit = Motion.exit(fadeOut(tween(Motion.standard)) + scaleOut(tween(Motion.standard), POPUP_HIDDEN_SCALE, origin)),
    ) {
        // Swallows pointer input while the popup is closing.
        Box(modifier = Modifier.blockInputWhen { !transitionState.targetState }) { content() }
    }
}

private val POPUP_HIDDEN_SCALE = 0.95f

/**
 * Consumes all pointer input while [blocked] returns true.
 */
fun Modifier.blockInputWhen(blocked: () -> Boolean): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            // blocked() is read for each event, so it follows targetState without restarting
            // pointerInput(Unit).
            awaitPointerEvent(PointerEventPass.Initial).changes.forEach { change ->
                if (blocked()) change.consume()
            }
        }
    }
}

/**
 * The origin is the popup corner or edge nearest the anchor, so scaling grows out of the anchor.
 * In RTL, start is the right edge, so x flips between 0 and 1.
 */
private fun transformOrigin(placement: Placement, isRtl: Boolean): TransformOrigin = when (placement) {
    Placement.BelowStart -> TransformOrigin(
        if (isRtl) 1f else 0f,
        0f,
    )
    Placement.BelowCenter -> TransformOrigin(0.5f, 0f)
    Placement.BelowEnd -> TransformOrigin(
        if (isRtl) 0f else 1f,
        0f,
    )
    Placement.AboveStart -> TransformOrigin(
        if (isRtl) 1f else 0f,
        1f,
    )
    Placement.AboveCenter -> TransformOrigin(0.5f, 1f)
    Placement.AboveEnd -> TransformOrigin(
        if (isRtl) 0f else 1f,
        1f,
    )
    // A Start popup sits on the anchor's start side, so it grows from its own end edge.
    Placement.Start -> TransformOrigin(
        if (isRtl) 0f else 1f,
        0f,
    )
    Placement.End -> TransformOrigin(
        if (isRtl) 1f else 0f,
        0f,
    )
}
