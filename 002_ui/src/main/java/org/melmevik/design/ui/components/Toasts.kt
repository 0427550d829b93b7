/*
 * Shows short status messages as toasts. A message goes into a shared queue when the host stack
 * has a host for the current screen; otherwise the platform host shows it as a fallback. ToastHost
 * registers a slot and ToastHostLayer renders the slot owner's first few queued toasts, but only
 * while that slot is active. A toast's life runs in three steps: close() starts the exit
 * animation, and ToastItem takes the toast off the queue once that animation has finished.
 */
package org.melmevik.design.ui.components

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.mutableStateListOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.host.PolyToast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.melmevik.design.ui.a11y.Announce
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.internal.components.RetainedPopup
import org.melmevik.design.ui.internal.themes.resolvedStatus
import org.melmevik.design.ui.theme.PolyTheme

@ExperimentalDesignUiApi
object Toasts {
    /**
     * The first toast gets id 1. Ids key each card in the feed.
     */
    private val nextId = AtomicLong()
    /**
     * Snapshot list, so the feed recomposes when it changes; every change goes through
     * mutateFeedbackState.
     */
    internal val queue = mutableStateListOf<Toast>()
    private val fallbacks = CopyOnWriteArrayList<PolyToast>()
    /**
     * The stack gets release as its callback; release drops every queued toast of the owner it is
     * given.
     */
    internal val hosts = HostStack(::release)

    @JvmStatic
    fun show(
        text: String,
        tone: StatusTone = StatusTone.Info,
        durationMillis: Long = 4_000L,
        style: ToastStyle? = null,
    ): ToastHandle {
        val owner = currentScreen()
        // A toast is queued only when a host exists for the current screen, so it cannot wait in
        // the queue with nothing to draw it.
        if (owner != null && hosts.hosts(owner)) {
            val toast = Toast(text, tone, durationMillis, owner, style)
            mutateFeedbackState { queue.add(toast) }
            return ToastHandle(toast, null)
        }

        // If the platform host returns null, the handle holds nothing: isShowing is false and
        // dismiss does nothing.
        val fallback = DesignUi.host.showToast(text, tone, durationMillis) ?: return ToastHandle(null, null)
        // Finished fallbacks are pruned on each show, so the list holds only toasts that may still
        // be on screen.
        fallbacks.removeIf { !it.isShowing }
        fallbacks.add(fallback)
        return ToastHandle(null, fallback)
    }

    @JvmStatic
    fun dismissAll() {
        // This only starts each exit animation; the toasts leave the queue later, in ToastItem.
        mutateFeedbackState { queue.forEach(Toast::close) }
        // Removing inside the loop is allowed because a copy-on-write iterator walks a fixed
        // snapshot.
        val iterator = fallbacks.iterator()
        while (iterator.hasNext()) {
            val toast = iterator.next()
            fallbacks.remove(toast)
            toast.dismiss()
        }
    }

    internal fun remove(toast: Toast) {
        mutateFeedbackState { queue.remove(toast) }
    }

    /**
     * Owners are compared by identity. Toasts removed here vanish at once, with no exit animation.
     */
    internal fun release(owner: Any) {
        mutateFeedbackState { queue.removeAll { toast ->
            toast.owner === owner
        } }
    }

    internal class Toast(
        val text: String,
        val tone: StatusTone,
        durationMillis: Long,
        val owner: Any?,
        val style: ToastStyle? = null,
    ) {
        val id = nextId.incrementAndGet()
        /**
         * A duration of zero or less makes the toast stay until it is closed. For example, 0 gives
         * persistent = true.
         */
        val persistent = durationMillis <= 0L
        /**
         * The timer in ToastItem lowers this by the time that passes while it is running.
         */
        var remainingMillis = durationMillis
        /**
         * It starts hidden with target true, so AnimatedVisibility plays the enter animation on
         * first show.
         */
        val visibility = MutableTransitionState(false).apply { targetState = true }

        fun close() {
            visibility.targetState = false
        }
    }
}

/**
 * Displays queued [Toasts] as a stacked card feed.
 *
 * Renders nothing while feedback is suppressed; otherwise it registers a slot
 * for the current feedback depth and owner and renders that slot's toasts.
 */
@ExperimentalDesignUiApi
@Composable
public fun ToastHost(
    modifier: Modifier = Modifier,
    alignment: Alignment = ToastDefaults.alignment,
    inPlace: Boolean = false,
    margin: Dp = ToastDefaults.margin,
) {
    if (feedbackSuppressed()) return
    // The slot is tied to the current feedback depth and owner.
    val slot = Toasts.hosts.rememberSlot(false, feedbackDepth(), rememberFeedbackOwner())
    ToastHostLayer(slot, modifier, alignment, inPlace, margin)
}

/**
 * Renders the toasts owned by the given registry [slot] at [alignment].
 *
 * The feed only renders while [slot] is the active slot in its registry, and
 * only toasts whose owner is this slot's owner are shown.
 *
 * When [inPlace] is false (the default) the feed positions against the whole
 * application window. When [inPlace] is true it positions against the area
 * the host fills.
 */
@Composable
public fun ToastHostLayer(
    slot: HostSlot,
    modifier: Modifier,
    alignment: Alignment,
    inPlace: Boolean = false,
    margin: Dp = ToastDefaults.margin,
) {
    // Oldest first, since show appends. With 5 owned toasts only the first 3 show; the rest move
    // up as earlier ones are removed.
    val owned = Toasts.queue.filter { it.owner === slot.owner }
    val visible = owned.take(ToastDefaults.maxVisible)
    if (visible.isEmpty()) return
    if (!Toasts.hosts.isActive(slot)) return
    val marginPx = with(LocalDensity.current) { margin.roundToPx() }
    val positionProvider =
        remember(alignment, marginPx, inPlace) {
            // The provider is rebuilt only when alignment, pixel margin or inPlace changes.
            if (inPlace) RegionAlignedPosition(alignment, marginPx) else WindowAlignedPosition(alignment, marginPx)
        }

    // Bottom-anchored feeds render the list in reverse order.
    val bottomAnchored = alignment == Alignment.BottomStart || alignment == Alignment.BottomCenter
            || alignment == Alignment.BottomEnd
    // The horizontal part of the anchor picks the column alignment, so TopEnd and BottomEnd give
    // End; every centre anchor gives CenterHorizontally.
    val stackAlignment = when (alignment) {
        Alignment.TopStart, Alignment.CenterStart, Alignment.BottomStart -> Alignment.Start
        Alignment.TopEnd, Alignment.CenterEnd, Alignment.BottomEnd -> Alignment.End
        else -> Alignment.CenterHorizontally
    }

    RetainedPopup(positionProvider, null, false) {
        // One hover state covers the whole column, so hovering over any card pauses the timers of
        // all visible cards.
        val hover = rememberHoverState()
        Column(
            modifier = modifier
                .widthIn(max = ToastDefaults.maxWidth)
                .hoverable(interactionSource = hover.interactionSource),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = stackAlignment,
        ) {
            // Reversing puts the newest toast at the top and the oldest at the bottom, next to the
            // anchored edge.
            val shown = if (bottomAnchored) visible.asReversed() else visible
            for (toast in shown) {
                // Keying by id keeps each card's state and timer with its own toast when earlier
                // toasts leave.
                key(toast.id) {
                    ToastItem(toast, paused = hover.hovered)
                }
            }
        }
    }
}

@Composable
private fun ToastItem(toast: Toasts.Toast, paused: Boolean) {
    val visibility = toast.visibility
    // Once the exit animation finishes, the slot becomes Idle while hidden:
    // drop it from the feed.
    if (visibility.isIdle && !visibility.targetState) {
        // Keyed on the toast, so it asks for removal only once.
        LaunchedEffect(toast) { Toasts.remove(toast) }
    }
    // Auto-close timer for non-persistent toasts. It tracks the *remaining*
    // visible time rather than a fixed deadline, and pauses while the cursor
    // is over the host.
    LaunchedEffect(toast, paused) {
        // A toast that is already closing gets no timer, so it is not closed a second time.
        if (!paused && !toast.persistent && toast.visibility.targetState) {
            val resumedAt = System.currentTimeMillis()
            try {
                // The clamp turns a negative remainder into an immediate close. Example: 4000 ms,
                // hovered after 1500, leaves 2500; once the pointer leaves, the toast closes after
                // 2500 more.
                delay(toast.remainingMillis.coerceAtLeast(0L))
            } finally {
                // Charge the elapsed interval back to the toast, including the
                // partial slice that ends when this effect is cancelled.
                toast.remainingMillis -= System.currentTimeMillis() - resumedAt
            }
            // Reached only if the delay ran to the end; a cancelled effect throws out of delay and
            // skips the close.
            toast.close()
        }
    }
    Announce(toast.text)
    AnimatedVisibility(
        visibleState = visibility,
        enter = Motion.enter(fadeIn() + expandVertically(expandFrom = Alignment.Top)),
        exit = Motion.exit(fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top)),
    ) {
        ToastCard(toast)
    }
}

@Composable
private fun ToastCard(toast: Toasts.Toast) {
    val theme = PolyTheme.current
    val style = toast.style
    // With no style, the border colour is Unspecified and no extra border is drawn.
    val border = style?.borderColor ?: Color.Unspecified
    val toastIconColor = style?.iconColor ?: Color.Unspecified
    val cardShape = theme.popupShape
    Row(
        modifier =
            Modifier
                .framedPopupSurface(cardShape)
                .then(
                    if (border.isSpecified) Modifier.border(ToastDefaults.borderWidth, border, cardShape) else Modifier,
                )
                .semantics { liveRegion = LiveRegionMode.Polite }
                .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A style icon or colour overrides the tone's own, and only when it is specified.
        Icon(
            name = style?.icon ?: toast.tone.iconName,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (toastIconColor.isSpecified) toastIconColor else toastColor(toast.tone),
        )
        // An unfilled weight lets long text wrap instead of pushing the close button out of the
        // row.
        Text(
            text = toast.text,
            modifier = Modifier.weight(1f, fill = false).padding(vertical = 6.dp),
            color = theme.textColor,
            style = theme.typography.label,
        )
        // It closes the same way the timer does: the exit animation runs, then the toast leaves
        // the queue.
        IconButton(
            icon = "close",
            contentDescription = localized("oneconfig.ui.toast.dismiss", "Dismiss"),
            onClick = toast::close,
            size = ControlSize.Compact,
        )
    }
}

@Composable
public fun toastColor(tone: StatusTone): Color {
    val theme = PolyTheme.current
    val status = theme.resolvedStatus
    // Theme status colours are used when they are resolved, with the base theme colours as
    // fallback; Neutral always uses the accent.
    return when (tone) {
        StatusTone.Success -> status?.success?.text ?: theme.success
        StatusTone.Danger -> status?.danger?.text ?: theme.error
        StatusTone.Warning -> status?.warning?.text ?: theme.warning
        StatusTone.Neutral -> PolyTheme.accent
        StatusTone.Info -> status?.info?.text ?: theme.info
    }
}

private val StatusTone.iconName: String
    get() = when (this) {
        StatusTone.Success -> "check-circle"
        // Danger and Warning share one glyph; only the tint tells them apart.
        StatusTone.Danger, StatusTone.Warning -> "alert-circle"
        StatusTone.Neutral -> "refresh"
        StatusTone.Info -> "info"
    }
