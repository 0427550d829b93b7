package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.NotificationAction
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.translated

internal var listLayout by mutableStateOf(false)
    private set

val openHotwireScreen: Runnable = Runnable { HotwireBridge.instance?.openScreen() }

/** True when Hotwire is installed. */
fun isHotwireInstalled(): Boolean = ModInfo.loadedMods.any { it.id == "hotwire" }

fun hotwireInfo(): ModInfo? = ModInfo.loadedMods.firstOrNull { it.id == "hotwire" }

/** Tells the user how a Hotwire action went. */
fun notifyHotwireResult(bridge: HotwireBridge, result: HotwireBridge.Result) {
    // The message is announced for every outcome, before the branch picks a notification type.
    val message = bridge.describe(result)
    A11y.announce(message)

    // Order matters: faults is checked first, so a result that is both ok and faulty warns, and
    // needsReopen only counts when the result is not ok.
    if (result.faults) {
        Notifications.warning("Hotwire", message)
    } else if (result.ok) {
        Notifications.success("Hotwire", message)
    } else if (result.needsReopen) {
        Notifications.info("Hotwire", message)
    } else {
        val error = Notifications.builder("Hotwire", message).type(NotificationType.ERROR)
        // Refused errors stay transient and offer no bug report; other errors persist until
        // dismissed, so the copy action stays reachable.
        if (!result.refused) {
            error.persistent()
            error.action(NotificationAction(translated("oneconfig.page.hotwire.report.copy", "Copy bug report"), true) {
                copyHotwireReport(message)
            })
        }

        error.send()
    }
}

/**
 * Has the live Hotwire session write a bug report and handles the result once it is done.
 */
private fun copyHotwireReport(reason: String) {
    // With no live session nothing is written and the user gets no feedback.
    HotwireBridge.instance?.writeReport(reason)?.whenComplete { file, error ->
        copyHotwireReportResult(file, error)
    }
}

/**
 * Where a mod's icon was extracted to, or null when it has none. Results are cached per mod id
 * and version.
 */
fun modIconPath(bridge: HotwireBridge, id: String, version: String): String? =
    iconPaths.computeIfAbsent(id to version) { modIconPathFor(bridge, id, it) }.ifEmpty { null }

/**
 * A mod's icon in a square of the given size. The path is resolved off the render thread; a path
 * already cached shows at once.
 */
@Composable
fun ModIcon(bridge: HotwireBridge, id: String, version: String, size: Int) {
    val key = id to version
    // Seeding from the cache shows a known path on the first frame; keying on id and version
    // restarts the lookup when either changes.
    val path by produceState(iconPaths[key], key) {
        // The lookup may extract the icon on a cache miss, so it runs on the IO dispatcher.
        value = withContext(Dispatchers.IO) { modIconPath(bridge, id, version) }
    }

    Box(Modifier.size(size.dp)) {
        path?.let { IconOrPlaceholder(it) }
    }
}

/**
 * ConcurrentHashMap cannot store null, so an empty value records a mod with no icon and
 * modIconPath returns null for it.
 */
private val iconPaths = ConcurrentHashMap<Pair<String, String>, String>()

// Height of the switch bar.
private val SwitchBarHeight = 56.dp

/** Download poll period. */
const val DOWNLOAD_POLL_MILLIS = 100L

// Most mods that may be switched at once.
private const val MaxSwitchedMods = 5

// The notification announcing the pick limit.
private var pickLimitToast: Notification? = null
