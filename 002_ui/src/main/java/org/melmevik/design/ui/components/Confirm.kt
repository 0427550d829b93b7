package org.melmevik.design.ui.components

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.design.ui.ExperimentalDesignUiApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Holds the pending confirm requests, each bound to the screen that was open when it was asked.
 */
@ExperimentalDesignUiApi
object Confirm {

    private val LOGGER: Logger = LogManager.getLogger("DesignUI")

    internal val queue: SnapshotStateList<ConfirmRequest> = mutableStateListOf()

    /** The hosts still alive; a host that goes away releases the requests it owns. */
    internal val hosts: HostStack = HostStack(::release)

    /** Whether any confirm is currently waiting for an answer. */
    @JvmStatic
    val hasPending: Boolean get() = queue.isNotEmpty()

    /**
     * Registers [onConfirm] and returns the request so it can be cancelled by reference.
     *
     * The request is bound to the screen that is open right now. A request made with no screen open
     * is returned without being queued.
     */
    @JvmStatic
    fun ask(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        style: ControlStyle = ControlStyle.Danger,
        icon: String? = null,
        onCancel: () -> Unit = {},
    ): ConfirmRequest {
        val owner = currentScreen()
        val request = ConfirmRequest(title, text, confirmLabel, style, icon, owner, onConfirm, onCancel)

        if (owner == null) {
            LOGGER.warn("Confirm.ask was called with no screen open, so nothing can show it: {}", title)
            // The caller still gets a request, but it is never queued, so cancelling it later
            // returns false.
            return request
        }

        // Requests owned by another screen that is no longer hosted are swept out in the same
        // mutation that inserts the new request, then cancelled.
        val stale = queue.filter { it.owner !== owner && !hosts.hosts(it.owner) }
        // Sweep and insert share one mutation, so observers see both changes together.
        mutateFeedbackState { queue.removeAll(stale); queue.add(request) }
        // Completed with false only after the mutation, so the queue no longer holds them when
        // they finish.
        stale.forEach { it.complete(false) }
        return request
    }

    /** Cancels [request] as if it had been dismissed. Safe to call twice. */
    @JvmStatic
    fun cancel(request: ConfirmRequest): Boolean = finish(request, confirmed = false)

    /** Cancels every outstanding request. */
    @JvmStatic
    fun cancelAll() {
        // Iterates a copy because finish removes from the queue during the loop.
        queue.toList().forEach { finish(it, confirmed = false) }
    }

    /** Removes [request] and completes it if it was still pending. Also serves [cancel]. */
    internal fun finish(request: ConfirmRequest, confirmed: Boolean): Boolean {
        var removed = false
        mutateFeedbackState { removed = queue.remove(request) }
        // Only the call that actually removed the request completes it, so a repeated cancel or
        // finish returns false and does nothing.
        if (removed) request.complete(confirmed)
        return removed
    }

    /** Cancels everything owned by [owner]. */
    internal fun release(owner: Any) {
        // The filter copies the matches first, so finish can mutate the queue while looping.
        queue.filter { it.owner === owner }.forEach { finish(it, confirmed = false) }
    }
}

/**
 * Mounts the next queued confirm: the first queued request owned by [slot]'s owner is shown as a
 * [ConfirmDialog], but only while [slot] is the active host. Requests show one at a time; its
 * buttons confirm or cancel the request.
 */
@Composable
public fun ConfirmHost(slot: HostSlot) {
    // Only the first queued request whose owner matches this slot is considered, so later requests
    // for the same owner wait until it leaves the queue. Requests for other owners never mount
    // here.
    val current = Confirm.queue.firstOrNull { it.owner == slot.owner } ?: return
    // A matching request still shows nothing unless this slot is the active host, so two hosts
    // sharing an owner never both mount the dialog.
    if (!Confirm.hosts.isActive(slot)) return
    // Keying on the request gives each request a fresh dialog, rather than reusing the previous
    // request's remembered state.
    key(current) {
        ConfirmDialog(
            title = current.title,
            text = current.text,
            confirmLabel = current.confirmLabel,
            onConfirm = { current.confirm() },
            onDismiss = { current.cancel() },
            style = current.style,
            icon = current.icon,
        )
    }
}

/**
 * The anchored prompt surface: an optional [title], the confirm question with cancel/confirm
 * beneath it. Mounted inside a caller's anchored popup or via [AnchoredConfirm]. Framed like other
 * popups via [framedPopupSurface]; clicks on it are swallowed. The cancel button takes focus when
 * the popover appears.
 *
 * * [onDismiss] runs on the cancel button.
 * * [style] tints the confirm action; [icon] adds an icon to it.
 * * [width] fixes the surface width; [padding] and [spacing] tune its inset; [size] sizes the
 *   buttons.
 */
@ExperimentalDesignUiApi
@Composable
public fun ConfirmPopover(
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Danger,
    icon: String? = null,
    width: Dp = ConfirmPopoverDefaults.Width,
    padding: PaddingValues = ConfirmPopoverDefaults.Padding,
    spacing: Dp = ConfirmPopoverDefaults.Spacing,
    size: ControlSize = ControlSize.Compact,
) {
    val theme = PolyTheme.current
    val cancelFocus = remember { FocusRequester() }
    // Keyed on a remembered requester, this runs once when the popover enters. requestFocus can
    // throw if the requester is not yet attached, and a failure just leaves focus where it was.
    LaunchedEffect(cancelFocus) { runCatching { cancelFocus.requestFocus() } }
    // The title is announced when present; otherwise the question itself is.
    Announce(title ?: text)
    Column(
        modifier = modifier
            .width(width)
            .framedPopupSurface(theme.popupShape)
            .swallowClicks()
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) {
        title?.let {
            Text(
                text = it,
                modifier = Modifier.semantics { heading() },
                color = theme.textColor,
                style = theme.typography.label,
            )
        }
        // With a title above it, the question drops to the secondary text color so the title reads
        // as the heading.
        Text(
            text = text,
            modifier = Modifier,
            color = if (title == null) theme.textColor else theme.textColorSecondary,
            style = theme.typography.body,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DialogDefaults.buttonSpacing, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel comes first and takes the initial focus, so a key press before focus moves
            // dismisses rather than confirms.
            TextButton(dismissLabel, onDismiss, size = size, modifier = Modifier.focusRequester(cancelFocus))
            if (icon != null) {
                TextButton(confirmLabel, icon, onConfirm, size = size, style = style)
            } else {
                TextButton(confirmLabel, onConfirm, style = style, size = size)
            }
        }
    }
}

/**
 * [ConfirmPopover] anchored to an arbitrary node through [AnchoredPopup], shown while [expanded].
 * Confirming runs [onDismiss] and then [onConfirm]; [popupSounds] is provided to the popup.
 */
@ExperimentalDesignUiApi
@Composable
public fun AnchoredConfirm(
    expanded: Boolean,
    onDismiss: () -> Unit,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissLabel: String = DialogDefaults.cancelLabel,
    style: ControlStyle = ControlStyle.Danger,
    icon: String? = null,
    placement: Placement = Placement.BelowEnd,
    gap: Dp = ConfirmPopoverDefaults.Gap,
    width: Dp = ConfirmPopoverDefaults.Width,
    popupSounds: Boolean = LocalPopupSounds.current,
) {
    // Reading the callbacks through updated state lets the popup content call the latest lambdas
    // without being rebuilt when the caller passes new ones.
    val confirm by rememberUpdatedState(onConfirm)
    val dismiss by rememberUpdatedState(onDismiss)
    // The default reads the current local, so this only changes anything when the caller passes a
    // different value.
    CompositionLocalProvider(LocalPopupSounds provides popupSounds) {
        AnchoredPopup(
            expanded = expanded,
            onDismiss = onDismiss,
            placement = placement,
            gap = gap,
        ) {
            ConfirmPopover(
                text = text,
                confirmLabel = confirmLabel,
                onConfirm = { dismiss(); confirm() },
                onDismiss = { dismiss() },
                modifier = modifier,
                title = title,
                dismissLabel = dismissLabel,
                style = style,
                icon = icon,
                width = width,
            )
        }
    }
}

/**
 * A button whose first press arms it instead of firing [onConfirm]: the label swaps to
 * [armedText] and the style steps from [style] to the armed treatment (filled danger for danger
 * styles, primary otherwise). A second press while armed, once [ConfirmDefaults.armDelayMillis]
 * has passed, runs [onConfirm] and disarms. It never opens a popup. Losing focus, being disabled,
 * or [timeoutMillis] without a second press disarms. The button holds its resting width while
 * armed so neighboring controls don't shift.
 */
@ExperimentalDesignUiApi
@Composable
public fun ArmedConfirmButton(
    text: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: String = ConfirmDefaults.armedText(text),
    timeoutMillis: Long = ConfirmDefaults.timeoutMillis,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) {
    ArmedConfirmButton(
        text = AnnotatedString(text),
        onConfirm = onConfirm,
        modifier = modifier,
        armedText = AnnotatedString(armedText),
        timeoutMillis = timeoutMillis,
        style = style,
        size = size,
        enabled = enabled,
        interactionSource = interactionSource,
    )
}

/** The [AnnotatedString] form of [ArmedConfirmButton]; see there for the arming model. */
@ExperimentalDesignUiApi
@Composable
public fun ArmedConfirmButton(
    text: AnnotatedString,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: AnnotatedString = AnnotatedString(ConfirmDefaults.armedText(text.text)),
    timeoutMillis: Long = ConfirmDefaults.timeoutMillis,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) {
    ArmedConfirmContent(
        text = text,
        icon = null,
        onConfirm = onConfirm,
        modifier = modifier,
        armedText = armedText,
        timeoutMillis = timeoutMillis,
        style = style,
        size = size,
        enabled = enabled,
        interactionSource = interactionSource,
    )
}

/** The icon form of [ArmedConfirmButton]: [icon] sits beside the label in both states. */
@ExperimentalDesignUiApi
@Composable
public fun ArmedConfirmButton(
    text: String,
    icon: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: String = ConfirmDefaults.armedText(text),
    timeoutMillis: Long = ConfirmDefaults.timeoutMillis,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) {
    ArmedConfirmContent(
        text = AnnotatedString(text),
        icon = icon,
        onConfirm = onConfirm,
        modifier = modifier,
        armedText = AnnotatedString(armedText),
        timeoutMillis = timeoutMillis,
        style = style,
        size = size,
        enabled = enabled,
        interactionSource = interactionSource,
    )
}

/** The [AnnotatedString] form of the icon [ArmedConfirmButton]. */
@ExperimentalDesignUiApi
@Composable
public fun ArmedConfirmButton(
    text: AnnotatedString,
    icon: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    armedText: AnnotatedString = AnnotatedString(ConfirmDefaults.armedText(text.text)),
    timeoutMillis: Long = ConfirmDefaults.timeoutMillis,
    style: ControlStyle = ControlStyle.Danger,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
) {
    ArmedConfirmContent(
        text = text,
        icon = icon,
        onConfirm = onConfirm,
        modifier = modifier,
        armedText = armedText,
        timeoutMillis = timeoutMillis,
        style = style,
        size = size,
        enabled = enabled,
        interactionSource = interactionSource,
    )
}

@Composable
private fun ArmedConfirmContent(
    text: AnnotatedString,
    icon: String?,
    onConfirm: () -> Unit,
    modifier: Modifier,
    armedText: AnnotatedString,
    timeoutMillis: Long,
    style: ControlStyle,
    size: ControlSize,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
) {
    // Holds the time of the first press, or null while resting. Armed means non-null.
    var armedAt by remember { mutableStateOf<Long?>(null) }
    val armed = armedAt != null
    // Zero means not yet measured; no minimum width is applied until a resting size has been seen.
    var restWidth by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // Keyed on armedAt, each arming restarts the timeout and any disarm cancels it. When
    // confirming clears armedAt, the restarted effect sees null and does nothing.
    LaunchedEffect(armedAt) {
        if (armedAt != null) {
            delay(timeoutMillis)
            armedAt = null
        }
    }
    // Becoming disabled disarms, so re-enabling always starts at rest.
    LaunchedEffect(enabled) { if (!enabled) armedAt = null }
    if (armed) Announce(armedText.text)
    val shown = if (armed) armedText else text
    val onClick = {
        val at = armedAt
        when {
            // A second press inside the arm delay matches no branch. It is ignored, the button
            // stays armed, and the timeout keeps running from the first press. For example, with a
            // 500 ms delay, presses at 0, 300 and 600 ms arm, do nothing, then confirm.
            at == null -> armedAt = System.currentTimeMillis()
            // A second press confirms only once the arm delay has passed since arming.
            System.currentTimeMillis() - at >= ConfirmDefaults.armDelayMillis -> {
                // Disarming before onConfirm leaves the button at rest whatever onConfirm does.
                armedAt = null
                onConfirm()
            }
        }
    }
    // Losing focus disarms. The width is recorded only while resting, so the armed label's size
    // never overwrites it.
    val base = modifier
        .onFocusChanged { if (!it.hasFocus) armedAt = null }
        .onSizeChanged { if (!armed) restWidth = it.width }
    // Hold the resting width while armed so neighboring controls don't shift.
    val sized = if (armed && restWidth > 0) base.widthIn(min = with(density) { restWidth.toDp() }) else base
    // Danger styles arm to the filled danger style; any other style arms to Primary.
    val armedStyle = when (style) {
        ControlStyle.Danger, ControlStyle.DangerFilled -> ControlStyle.DangerFilled
        else -> ControlStyle.Primary
    }
    val restingControl = if (armed) armedStyle else style
    if (icon != null) {
        TextButton(
            text = shown,
            icon = icon,
            onClick = onClick,
            modifier = sized,
            style = restingControl,
            size = size,
            enabled = enabled,
            interactionSource = interactionSource,
        )
    } else {
        TextButton(
            text = shown,
            onClick = onClick,
            modifier = sized,
            style = restingControl,
            size = size,
            enabled = enabled,
            interactionSource = interactionSource,
        )
    }
}
