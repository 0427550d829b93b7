/*
 * Renders a popup panel that lists the notification history from NotificationsManager, followed by
 * a footer that clears it. NotificationsCenter passes each history entry to NotificationRow. That
 * row takes its colour from accentFor and its progress bar from liveProgress, draws each action
 * with ActionButton, and builds its right-click menu with notificationMenu. Action buttons, the
 * menu and the footer all change NotificationsManager by removing one entry or clearing the
 * history. For running progress, liveProgress keeps a per-id state value that a coroutine
 * refreshes every 50 ms, which makes the row recompose while the value moves.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.time.Instant
import org.melmevik.compose.host.controller.Controllers
import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.NotificationAction
import org.melmevik.oneconfig.api.notifications.v1.NotificationState
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.ui.v1.a11y.focusRing
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.BadgeTone
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.Divider
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.api.ui.v1.components.PanelHeader
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.StatusDot
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.contextMenu
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.components.themedSurface
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.utils.v1.ClipboardHelper
import org.melmevik.oneconfig.utils.v1.Formatters

/**
 * Fixed-width popup panel. An empty history shows one line of text in place of the list. A
 * non-empty history is capped at 420 dp tall and scrolls past that.
 */
@Composable
fun NotificationsCenter() {
    val colors = LocalTheme.current
    val history = NotificationsManager.history
    Column(
        modifier = Modifier.width(PanelWidth)
            .themedSurface(SurfaceKind.Popup)
            .padding(horizontal = 14.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        PanelHeader(translated("oneconfig.sidebar.notifications", "Notifications"))

        if (history.isEmpty()) {
            Text(
                text = translated("oneconfig.notifications.empty", "You're all caught up."),
                color = colors.textColorSecondary,
                fontSize = colors.typography.small.fontSize,
                modifier = Modifier.padding(vertical = 8.dp),
            )
        } else {
            val scroll = rememberScrollState()
            ScrollContainer(
                state = scroll,
                modifier = Modifier.heightIn(max = 420.dp),
                scrollbar = true,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Dividers go only between rows. With three entries, indices 0 and 1 get a
                    // divider and index 2 (lastIndex) does not, giving two dividers.
                    history.forEachIndexed { index, notification ->
                        NotificationRow(notification)
                        if (index != history.lastIndex) Divider()
                    }
                }
            }
        }

        // This divider and the footer are drawn even when the history is empty.
        Divider()
        Footer()
    }
}

/** A single notification entry with its icon, text, progress and actions. */
@Composable
private fun NotificationRow(notification: Notification) {
    val colors = LocalTheme.current
    val state = notification.state
    val accent = accentFor(state.type)
    // When at least one action is enabled, focus goes to those buttons and the row stays
    // unfocusable. Otherwise the row itself becomes focusable with a ring, but only while
    // Controllers.isActive() returns true.
    val somethingClickable = notification.actions.any { it.enabled }
    Row(
        modifier = Modifier
            .contextMenu { notificationMenu(notification) }
            .then(
                if (!somethingClickable) {
                    Modifier
                        .focusProperties { canFocus = Controllers.isActive() }
                        .focusRing(ButtonShape)
                        .focusable()
                } else Modifier
            ),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Type icon, tinted to the notification's accent colour.
        Box(
            modifier = Modifier.size(32.dp).padding(4.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A notification's own iconName takes priority; the type's default icon is used only
            // when it is null.
            Icon(notification.iconName ?: state.type.iconName, accent, Modifier.size(24.dp))
        }
        // Weight gives the text column all width left after the 32 dp icon box and the 13 dp gap.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes the inner row's leftover width, so the timestamp and unread dot
                // keep their natural size at the right edge.
                Text(
                    text = state.title,
                    color = accent,
                    fontSize = colors.typography.body.fontSize,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f).padding(end = 8.dp),
                )
                // createdAt is read as epoch milliseconds.
                Text(
                    text = Formatters.relativeTime(Instant.ofEpochMilli(notification.createdAt)),
                    color = colors.textColorSecondary,
                    fontSize = colors.typography.caption.fontSize,
                )
                if (!state.read) {
                    StatusDot(
                        tone = BadgeTone.Accent,
                        contentDescription = translated("oneconfig.notifications.unread", "Unread"),
                        modifier = Modifier.padding(start = 6.dp),
                    )
                }
            }
            // An empty message is skipped entirely, so no blank Text and no extra 2 dp spacing is
            // added.
            if (state.message.isNotEmpty()) {
                Text(
                    text = state.message,
                    color = colors.textColorSecondary,
                    fontSize = colors.typography.small.fontSize,
                    lineHeight = 21.sp,
                )
            }
            // A null result means no progress bar is drawn.
            val progress = liveProgress(notification, state)
            progress?.let {
                ProgressBar(it, Modifier.padding(top = 8.dp), ControlSize.Regular)
            }
            if (notification.actions.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    notification.actions.forEach { action ->
                        ActionButton(notification, action, state.type)
                    }
                }
            }
        }
    }
}

/**
 * onClick runs the action's callback first and removes the notification afterwards, only if
 * dismissOnClick is set. If the callback throws, the removal does not happen.
 */
@Composable
private fun ActionButton(notification: Notification, action: NotificationAction, type: NotificationType) {
    TextButton(
        text = action.label,
        onClick = {
            action.onClick.run()
            if (action.dismissOnClick) NotificationsManager.remove(notification)
        },
        style = when {
            // A non-primary action is Secondary whatever the type. A primary action is
            // DangerFilled in an ERROR notification and Primary in any other type.
            !action.primary -> ControlStyle.Secondary
            type == NotificationType.ERROR -> ControlStyle.DangerFilled
            else -> ControlStyle.Primary
        },
        size = ControlSize.Compact,
        enabled = action.enabled,
    )
}

/**
 * Copy text joins the title and message with a newline and drops empty parts. Title "Saved" with
 * an empty message copies "Saved". A non-empty message "Done" gives "Saved\nDone". Clear all acts
 * on the whole history, not just this entry, which is why it is set apart by a separator and
 * marked danger.
 */
private fun notificationMenu(notification: Notification): List<MenuEntry> = listOf(
    MenuAction(translated("oneconfig.notifications.dismiss", "Dismiss"), { NotificationsManager.remove(notification) }, "close"),
    MenuAction(
        translated("oneconfig.notifications.copy", "Copy text"),
        { ClipboardHelper.setString(notification.state.let { listOf(it.title, it.message) }.filter { it.isNotEmpty() }.joinToString("\n")) },
        "copy",
    ),
    MenuSeparator,
    MenuAction(translated("oneconfig.notifications.clear_all", "Clear all notifications"), { NotificationsManager.clearHistory() }, "trash", danger = true),
)

/**
 * The footer fades the label between 85% alpha and full colour on hover. The same
 * interactionSource is given to oneConfigClickable, so the hover state reflects the pointer on the
 * clickable row.
 */
@Composable
private fun Footer() {
    val colors = LocalTheme.current
    val interactionSource = rememberInteractionSource()
    val hovered by interactionSource.collectIsHoveredAsState()
    val color by Motion.animateColorAsState(if (hovered) colors.textColor else colors.textColor.copy(alpha = 0.85f))
    val label = translated("oneconfig.notifications.clear_all", "Clear all notifications")
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // focusRing comes before clip in the chain, so the clip does not apply to the ring. The
        // clickable's own ring and indication are switched off, which avoids drawing a second
        // focus effect.
        Row(
            modifier = Modifier
                .focusRing(ButtonShape)
                .clip(ButtonShape)
                .oneConfigClickable(
                    label,
                    onClick = { NotificationsManager.clearHistory() },
                    indication = false,
                    interactionSource = interactionSource,
                    focusRing = false,
                )
                .pointerHoverIcon(PointerIcon.Hand),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon("trash", color, Modifier.size(18.dp))
            Text(
                text = label,
                style = colors.typography.smallMedium,
                color = color,
            )
        }
    }
}

/**
 * The shape is read from the current theme on every composable access, so it follows theme
 * changes.
 */
private val ButtonShape: Shape
    @Composable get() = LocalTheme.current.buttonShape

/**
 * The when has no else branch, so it must be exhaustive over NotificationType. A new type needs a
 * branch here before this compiles.
 */
@Composable
private fun accentFor(type: NotificationType): Color {
    return when (type) {
        NotificationType.INFO -> LocalTheme.current.textColor
        NotificationType.SUCCESS -> LocalTheme.current.success
        NotificationType.ERROR -> LocalTheme.current.error
        NotificationType.WARNING -> LocalTheme.current.warning
        NotificationType.PROGRESS -> accent
    }
}

/** Current progress of the notification, polled while a live progress source is still running. */
@Composable
private fun liveProgress(notification: Notification, state: NotificationState): Float? {
    // Keying remember on the id makes a different notification shown in the same slot start fresh
    // at null.
    var observed by remember(notification.id) { mutableStateOf<Float?>(null) }
    observed // read so that updates from the poller below trigger recomposition
    // The returned value comes from progressOrNull with the state passed in by the row. observed
    // serves only to trigger recomposition.
    val progress = notification.progressOrNull(state)
    // Polling starts only for a live progress source that is below 1. At 0.4 it polls. Once a
    // recomposition sees 1.0 or null, this branch is skipped, the LaunchedEffect leaves
    // composition and its coroutine is cancelled.
    if (progress != null && progress < 1f && notification.progress != null) {
        // poll the live progress callback while visible
        LaunchedEffect(notification.id) {
            // The loop has no exit of its own. It ends only through cancellation when the effect
            // or the row leaves composition.
            while (true) {
                delay(PROGRESS_POLL_MILLIS)
                // The loop reads notification.state afresh because the state parameter captured by
                // the effect would stay at its first value.
                val next = notification.progressOrNull(notification.state)
                // An assignment happens only when the value changes. Each change invalidates the
                // read above, recomposes the row and recomputes progress.
                if (next != observed) observed = next
            }
        }
    }
    return progress
}

/**
 * The panel width is fixed no matter how long the titles or messages are.
 */
private val PanelWidth = 368.dp
/**
 * A 50 ms interval gives about 20 progress reads per second per visible running notification.
 */
private const val PROGRESS_POLL_MILLIS = 50L
