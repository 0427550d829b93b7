package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.api.notifications.v1.Notification
import org.melmevik.oneconfig.api.notifications.v1.NotificationAction
import org.melmevik.oneconfig.api.notifications.v1.NotificationType
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.notifications.v1.NotificationsManager
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.Card
import org.melmevik.design.ui.components.Checkbox
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.design.ui.components.DialogTitle
import org.melmevik.oneconfig.api.ui.v1.components.EmptyState
import org.melmevik.oneconfig.api.ui.v1.components.LoadState
import org.melmevik.oneconfig.api.ui.v1.components.ModalDialog
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireAddRoute
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.shell.pageSearchQuery
import org.melmevik.oneconfig.internal.ui.shell.rememberRestorableLazyGridState
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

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
        value = withContext(Dispatchers.IO) { modIconPath(bridge, id, version).orEmpty() }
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

/** Download poll period. */
const val DOWNLOAD_POLL_MILLIS = 100L

// Most mods that may be switched at once.
internal const val MaxSwitchedMods = 5

@Composable
internal fun IconOrPlaceholder(path: String) {
    val theme = LocalTheme.current
    // An empty path falls back to the default mod icon in the secondary text colour.
    if (path.isEmpty()) {
        Icon(
            "default_mod",
            theme.textColorSecondary,
            modifier = Modifier.fillMaxSize(),
        )
    } else {
        Icon(
            path,
            theme.textColor,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Composable
internal fun UnknownUpdates(modifier: Modifier = Modifier) {
    // Null both while no result exists yet and when the last check succeeded.
    val error = HotwireUpdates.found?.exceptionOrNull()
    // Still checking, or checks are on (or the bridge is missing) and no failure was recorded
    if (HotwireUpdates.checking || (error == null && HotwireBridge.instance?.updateCheckOn != false)) {
        EmptyState(
            translated("oneconfig.page.hotwire.updates.checking", "Checking for updates…"),
            modifier = modifier,
            state = LoadState.Loading,
        )
        return
    }
    val err = error
    if (err != null) {
        EmptyState(
            translated("oneconfig.page.hotwire.updates.failed", "Couldn't check for updates"),
            modifier = modifier,
            state = LoadState.Error(err.message ?: ""),
            onRetry = remember { HotwireUpdates::check },
        )
        return
    }
    // Reached only when no check is running, no failure is recorded and the bridge reports update
    // checks as off; a missing bridge counts as on and keeps the loading state above.
    EmptyState(
        title = translated("oneconfig.page.hotwire.updates.off", "Update checks are off"),
        modifier = modifier,
        icon = "refresh",
        text = translated(
            "oneconfig.page.hotwire.updates.off.text",
            "Hotwire's settings have it check only when you ask.",
        ),
        action = { },
    )
}

@Composable
internal fun HotwireUnavailable(
    text: String? = translated("oneconfig.page.hotwire.unavailable", "Hotwire is not available."),
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = PageGutter),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(text.orEmpty(), icon = "lightning-01")
    }
}

// Height of the floating switch bar.
private val SwitchBarHeight = (38f + 6f).dp

// Scopes a bring-into-view spec that treats the viewport as shorter by the
// switch bar's height plus a margin, so content scrolled into view is not
// left underneath the bar.
@Composable
private fun ClearOfSwitchBar(content: @Composable () -> Unit) {
    val reserve = with(LocalDensity.current) { (SwitchBarHeight + 19.dp).toPx() }
    // Keyed on the pixel reserve so a density change builds a new spec instead of keeping a stale
    // offset.
    val spec = remember(reserve) {
        object : BringIntoViewSpec {
            /**
             * The distance is computed against the container minus the reserve, floored at zero so
             * a viewport shorter than the reserve never becomes a negative size. For example, at
             * density 2 the reserve is (44 + 19) dp = 126 px, so a 600 px container is treated as
             * 474 px.
             */
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
                super.calculateScrollDistance(offset, size, (containerSize - reserve).coerceAtLeast(0f))
        }
    }
    CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content = content)
}

// Joins "label:" with the non-blank details, separated by spaces.
fun spokenWith(label: String, details: List<String>): String =
    (listOf("$label:") + details.filter { it.isNotBlank() }).joinToString(" ")

@Composable
fun OpeningPromptCard(prompt: HotwireBridge.OpeningPrompt, onDone: () -> Unit) {
    val theme = LocalTheme.current
    // waitSeconds is read only on first composition. A zero or negative value enables the button
    // at once.
    val wait = remember { mutableIntStateOf(prompt.waitSeconds.coerceAtLeast(0)) }
    // count the wait down once per second until it reaches zero
    LaunchedEffect(Unit) {
        while (wait.intValue > 0) {
            delay(1000)
            wait.intValue -= 1
        }
    }
    // The title and all lines are announced as one space-joined string.
    Announce((listOf(prompt.title) + prompt.lines).joinToString(" "))
    Box(
        modifier = Modifier.fillMaxSize().padding(horizontal = PageGutter),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.widthIn(max = 560.dp),
            contentPadding = PaddingValues(24.dp),
        ) {
            openingPromptCardContent(prompt, theme, onDone, wait)
        }
    }
}

/**
 * Polls the bridge's download progress for [tag] while [active] and keeps the watch's
 * progress and shown fraction up to date.
 */
@Composable
internal fun rememberDownloadWatch(
    bridge: HotwireBridge,
    tag: String,
    active: Boolean = true,
): DownloadWatch {
    val w = remember { DownloadWatch() }
    // Keyed on active and tag, so a change to either restarts the poll with a reset watch. With
    // active false it only resets and stops.
    LaunchedEffect(active, tag) {
        // reset on (re)start
        w.progress = null
        w.fraction = 0f
        while (active) {
            val p = bridge.downloadProgress(tag)
            // shownAfter is given the previous progress and fraction, so this must run before
            // w.progress is replaced. A null progress shows 0.
            w.fraction = p?.shownAfter(w.progress, w.fraction) ?: 0f
            w.progress = p
            // Polls ten times a second. The delay is also where the loop gets cancelled when a key
            // changes or the watch leaves composition.
            delay(DOWNLOAD_POLL_MILLIS)
        }
    }
    return w
}

@Composable
private fun SwitchBar(
    bridge: HotwireBridge,
    picked: List<HotwireBridge.ModState>,
    modifier: Modifier = Modifier,
    onDeselect: (Set<String>) -> Unit,
) {
    val theme = LocalTheme.current

    // Mods in the selection that are on get turned off and those that are off get turned on, so
    // one press flips every picked mod.
    val turnOff = remember(picked) { picked.filter { it.on }.map { it.id } }
    val turnOn = remember(picked) { picked.filter { !it.on }.map { it.id } }
    val mixed = turnOff.isNotEmpty() && turnOn.isNotEmpty()

    // Re-plan whenever the selection or the bridge's revision changes.
    val revision = org.melmevik.oneconfig.internal.ui.api.HotwireBridge.Companion.revision
    // Keying on the selection and the bridge revision yields a fresh null state whenever either
    // changes, and that new state object restarts the effect below with a new plan request.
    val planState = remember(turnOff, turnOn, revision) {
        mutableStateOf<Result<HotwireBridge.Plan>?>(null)
    }
    LaunchedEffect(planState) {
        planState.value = try {
            Result.success(bridge.plan(HotwireBridge.Change(turnOff, turnOn)).await())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
    val planned = planState.value
    val plan = planned?.getOrNull()

    val pickedIds = picked.map { it.id }.toHashSet()
    val updates = (HotwireUpdates.found?.getOrNull() ?: emptyList()).filter { it.modId in pickedIds }
    val updating = HotwireUpdates.updating
    val planning = HotwireUpdates.planning
    val switchingState = remember { mutableStateOf(false) }
    var switching by switchingState
    // A pending reopen confirmation is dropped as soon as the selection changes, since it belongs
    // to the old plan.
    val reopenState = remember(turnOff, turnOn) { mutableStateOf<HotwireBridge.Plan?>(null) }
    var reopenPlan by reopenState

    // Both update work and planning count as running, so the switch button and the update button
    // stay hidden during either.
    val running = switching || updating != null || planning

    var fraction by remember { mutableFloatStateOf(0f) }
    var busy by remember { mutableStateOf(false) }
    // Polls the switch progress every 100 ms; null means no switch is being applied.
    LaunchedEffect(Unit) {
        while (true) {
            val p = bridge.progress()
            // With no switch in progress the fraction falls back to 0.
            fraction = p ?: 0f
            busy = p != null
            delay(100)
        }
    }
    val download = rememberDownloadWatch(bridge, HotwireUpdates.planTag, planning)

    fun start(plan: HotwireBridge.Plan) {
        switchBarStart(pickedIds, picked.filter { it.on }, picked.filter { !it.on }, switchingState, bridge, onDeselect, reopenState, plan)
    }

    val label = when {
        mixed -> translated("oneconfig.page.hotwire.switch.mixed", "Switch %s", picked.size)
        turnOff.isNotEmpty() -> translated("oneconfig.page.hotwire.switch.off", "Turn off %s", turnOff.size)
        else -> translated("oneconfig.page.hotwire.switch.on", "Turn on %s", turnOn.size)
    }
    val planText: String? = planned?.fold(
        onSuccess = { it.lines.joinToString(" ") },
        onFailure = { (it.cause ?: it).message ?: "" },
    )
    // Branch order matters: running is also true while updating or planning, so those two branches
    // must be tested first.
    val message = when {
        updating != null -> translated("oneconfig.page.hotwire.updates.running", "Updating %s…", updating)
        // Names the file being fetched while one is known, otherwise the generic line.
        planning -> download.progress?.let {
            translated(
                "oneconfig.page.hotwire.updates.downloading",
                "Downloading %s… %s%%",
                it.name,
                (download.fraction * 100).toInt(),
            )
        } ?: translated("oneconfig.page.hotwire.switch.checking", "Checking what this changes…")
        running -> translated(
            "oneconfig.page.hotwire.switch.running",
            "Switching… %s%%",
            (fraction * 100).toInt(),
        )
        planned == null -> translated("oneconfig.page.hotwire.switch.checking", "Checking what this changes…")
        else -> planText.orEmpty()
    }
    // Reads the plan's description out to screen readers.
    Announce(planText)

    // Switching needs a finished plan that reports it can apply, and no switch already in progress
    // on the bridge.
    val canSwitch = !running && plan?.canApply == true && !busy

    Box(modifier, contentAlignment = Alignment.TopStart) {
        Row(
            Modifier
                .background(theme.popupBackground, theme.modCardShape)
                .fillMaxSize()
                // Keeps presses on the bar from reaching what lies beneath it.
                .pointerInput(Unit) {}
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    translated(
                        "oneconfig.page.hotwire.switch.selected",
                        "%s selected",
                        picked.size,
                    ),
                    color = theme.textColor,
                    fontSize = 14.sp,
                )
                if (message.isNotBlank()) TooltipBox(message) {
                    Text(
                        message,
                        color = theme.textColorSecondary,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        maxLines = 6,
                    )
                }
                if (running) {
                    // While planning, the bar follows the download rather than the switch
                    // progress.
                    ProgressBar(if (planning) download.fraction else fraction, Modifier.fillMaxWidth())
                }
            }
            TextButton(translated("oneconfig.page.hotwire.switch.clear", "Clear"), onClick = {
                if (planning) HotwireUpdates.dismissReview()
                onDeselect(pickedIds)
            })
            if (!running && updates.isNotEmpty()) {
                TextButton(
                    translated("oneconfig.page.hotwire.updates.bar", "Update %s", updates.size),
                    onClick = {
                        HotwireUpdates.reviewUpdates(updates, onDeselect)
                    },
                )
            }
            if (canSwitch) {
                TextButton(
                    label,
                    style = ControlStyle.Primary,
                    contentDescription = spokenWith(label, listOf(message)),
                    onClick = {
                        if (plan.needsReopen) reopenPlan = plan
                        else start(plan)
                    },
                )
            }
        }
        reopenPlan?.let { rp ->
            if (!running) ReopenDialog(
                rp,
                picked.size,
                bridge.onServer,
                onConfirm = { start(rp) },
                onDismiss = { reopenPlan = null },
            )
        }
    }
}

/**
 * Confirms a switch that can only finish after reopening the world or leaving the server.
 */
@Composable
private fun ReopenDialog(
    plan: HotwireBridge.Plan,
    count: Int,
    leaves: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val theme = LocalTheme.current

    val reopen = if (leaves) {
        translated("oneconfig.page.hotwire.switch.leave", "Leave and switch %s", count)
    } else {
        translated("oneconfig.page.hotwire.switch.reopen", "Save and switch %s", count)
    }

    val title = if (leaves) translated("oneconfig.page.hotwire.switch.leave.title", "Leave the server to finish this")
    else translated("oneconfig.page.hotwire.switch.reopen.title", "Reopen your world to finish this")

    ModalDialog(
        onDismiss = onDismiss,
        title = { reopenDialogTitle(title) },
        buttons = { reopenDialogActions(plan, onDismiss, reopen, onConfirm) },
    ) {
        reopenDialogLines(plan, theme)
    }
}

/**
 * Toggles [id]: removes it when already picked, otherwise adds it while fewer than [most] are
 * picked. Returns whether the set changed.
 */
fun MutableSet<String>.pick(id: String, most: Int): Boolean =
    remove(id) || (size < most && add(id))

/**
 * The pick-limit toast last shown, so a held key doesn't stack one toast per repeat.
 */
private var pickLimitToast: Notification? = null

/** Announces the pick limit and shows a toast, unless the previous one is still on screen. */
internal fun notifyPickLimit() {
    // The number shown in the text is MaxSwitchedMods, the most passed to pick, so the message
    // is true.
    val text = translated(
        "oneconfig.page.hotwire.switch.pick_limit",
        "You can pick up to %s mods at once. Switch these first, then pick more.", MaxSwitchedMods,
    )

    // The announcement runs before the toast check, so every refused pick is spoken even while the
    // toast is suppressed.
    A11y.announce(text)

    // Copied to a local because a top-level var cannot be smart-cast after the null check.
    val current = pickLimitToast
    // A toast counts as on screen while NotificationsManager still holds it; once it is gone, the
    // next call shows a fresh one.
    if (current != null && NotificationsManager.contains(current)) return

    pickLimitToast = Notifications.info("Hotwire", text)
}

/**
 * A mod, as one tile on the page.
 *
 * The off state stays in the layout and goes quiet instead: a dimmed icon and a secondary name
 * colour, with "turned off" in the spoken label.
 */
@Composable
internal fun HotwireTile(
    bridge: HotwireBridge,
    mod: HotwireBridge.ModState,
    hasUpdate: Boolean,
    list: Boolean,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    val theme = LocalTheme.current

    val iconAlpha = if (mod.on) 1f else 0.4f
    val nameColor = if (mod.on) theme.textColor else theme.textColorSecondary

    // Spoken label: the name, then whether the mod is off and whether an update is waiting.
    val spoken = listOfNotNull(
        mod.name,
        translated("oneconfig.page.hotwire.tile.off", "turned off").takeIf { !mod.on },
        translated("oneconfig.page.hotwire.update_available", "Update available").takeIf { hasUpdate },
    ).joinToString(", ")

    // Keeps a focused tile scrolled into view.
    val wholeTile = remember { BringIntoViewRequester() }
    // bringIntoView suspends, so it needs a coroutine; this scope is cancelled when the tile
    // leaves composition.
    val clock = rememberCoroutineScope()

    // The tile height leaves even margins around the icon: list 56 - 40 = 16 gives 8 dp each side,
    // grid 124 - 92 = 32 gives 16 dp each side.
    Card(
        Modifier
            .fillMaxWidth()
            .height(if (list) 56.dp else 124.dp)
            .bringIntoViewRequester(wholeTile)
            .onFocusChanged { if (it.hasFocus) clock.launch { wholeTile.bringIntoView() } },
        onSelect,
        spoken,
        selected,
    ) {
        hotwireTileContent(list, mod, hasUpdate, selected, iconAlpha, nameColor, theme, bridge, onSelect)
    }
}

/**
 * Card body of the opening prompt: title, description lines and the two answer buttons.
 * Both buttons stay disabled while [wait] counts down; the accept button shows the remaining count.
 */
@Composable
private fun BoxScope.openingPromptCardContent(
    prompt: HotwireBridge.OpeningPrompt,
    theme: UITheme,
    onDone: () -> Unit,
    wait: MutableIntState,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(prompt.title, fontSize = 18.sp, textAlign = TextAlign.Center, color = theme.textColor)
        // An empty list leaves just the title and buttons.
        prompt.lines.forEach {
            Text(it, fontSize = 13.sp, textAlign = TextAlign.Center, color = theme.textColor)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With wait at 3 the label reads "<acceptText> (3)"; the buttons enable only when wait
            // is exactly 0.
            TextButton(
                text = if (wait.intValue > 0) "${prompt.acceptText} (${wait.intValue})" else prompt.acceptText,
                onClick = { prompt.accept(); onDone() },
                style = ControlStyle.Primary,
                enabled = wait.intValue == 0,
                contentDescription = spokenWith(prompt.acceptText, listOf(prompt.title) + prompt.lines),
            )
            TextButton(
                text = prompt.openHotwireText,
                onClick = { prompt.acceptAndOpenHotwire(); onDone() },
                enabled = wait.intValue == 0,
                contentDescription = spokenWith(prompt.openHotwireText, listOf(prompt.title) + prompt.lines),
            )
        }
    }
}

/**
 * Focus handler for a switch bar entry: speaks [message] when the switch gains focus in keyboard mode.
 */
private fun onSwitchBarFocusChanged(message: String, state: FocusState) {
    // Speaks only on gaining focus, never on losing it, and only in keyboard mode so pointer
    // clicks stay silent; interrupt cuts off any speech already playing.
    if (state.isFocused && A11y.keyboardMode) A11y.say(message, interrupt = true)
}

// Focus, selection and dialog helpers for the switch bar, the reopen dialog and the tile.

@Composable
private fun switchBarMessage(message: String, theme: UITheme) {
    // onFocusChanged sits before focusable so it observes the focus state of that focusable node;
    // with the order swapped it would not see focus changes. Each focus change passes the message
    // on.
    Text(text = message, modifier = Modifier.onFocusChanged {
        onSwitchBarFocusChanged(message, it)
    }.focusable(), color = theme.textColorSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

private fun switchBarPlanChosen(
    plan: HotwireBridge.Plan,
    pickedIds: HashSet<String>,
    turnOff: List<HotwireBridge.ModState>,
    turnOn: List<HotwireBridge.ModState>,
    switching: MutableState<Boolean>,
    bridge: HotwireBridge,
    onDeselect: (Set<String>) -> Unit,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
) {
    switchBarStart(pickedIds, turnOff, turnOn, switching, bridge, onDeselect, reopenPlan, plan)
}

@Composable
private fun reopenDialogTitle(title: String) {
    DialogTitle(title)
}

@Composable
private fun RowScope.reopenDialogActions(
    plan: HotwireBridge.Plan,
    onDismiss: () -> Unit,
    confirm: String,
    onConfirm: () -> Unit,
) {
    TextButton(
        text = translated("oneconfig.page.hotwire.add.back", "Back"),
        onClick = onDismiss,
    )
    TextButton(
        text = confirm,
        onClick = { onDismiss(); onConfirm() },
        style = ControlStyle.Primary,
        contentDescription = spokenWith(confirm, plan.lines),
    )
}

@Composable
private fun ColumnScope.reopenDialogLines(plan: HotwireBridge.Plan, theme: UITheme) {
    // Lines are joined with spaces so they are announced as one message, while each line is still
    // drawn as its own Text below.
    Announce(plan.lines.joinToString(" "))
    plan.lines.forEach { Text(it, color = theme.textColor, fontSize = 13.sp) }
}

private fun hotwireTileFocus(scope: CoroutineScope, wholeTile: BringIntoViewRequester, it: FocusState) {
    // hasFocus is also true when a child holds focus; bringIntoView suspends, so it runs in the
    // given scope.
    if (it.hasFocus) scope.launch {
        wholeTile.bringIntoView()
    }
}

/**
 * The Boolean is ignored; onSelect runs for both true and false.
 */
private fun hotwireTileSelectFirst(onSelect: () -> Unit, it: Boolean) {
    onSelect()
}

/**
 * The Boolean is ignored; onSelect runs for both true and false.
 */
private fun hotwireTileSelectThird(onSelect: () -> Unit, it: Boolean) {
    onSelect()
}

@Composable
private fun hotwireTileDot(theme: UITheme) {
    Box(modifier = Modifier.size(8.dp).background(accent, theme.circleShape))
}

@Composable
fun Hotwire() {
    // With no bridge there is no reason text, so the unavailable view is shown with its default
    // message.
    val bridge = HotwireBridge.instance
    if (bridge == null) {
        HotwireUnavailable()
        return
    }

    // Keyed on the bridge revision, so a dismissed prompt stays hidden until the revision changes,
    // then openingPrompt() is read again.
    val prompt = remember(HotwireBridge.revision) { mutableStateOf(bridge.openingPrompt()) }
    // While a prompt is pending the page shows nothing else, and the effects below do not start
    // until it is dismissed.
    prompt.value?.let { unapplied ->
        OpeningPromptCard(unapplied) { prompt.value = null }
        return
    }

    val revision = HotwireBridge.revision
    // The mod list is read again only when the bridge revision changes.
    val mods = remember(revision) { bridge.mods() }
    if (mods.isEmpty()) {
        // No mods reported: show the bridge's reason, or assume it is still starting.
        HotwireUnavailable(
            bridge.unavailable()
                ?: translated("oneconfig.page.hotwire.switch.starting", "Hotwire is still starting, so mods can't be switched yet."),
        )
        return
    }

    // Refresh the available updates whenever the revision changes.
    LaunchedEffect(revision) {
        HotwireUpdates.ensure()
        HotwireUpdates.dropStaleReview()
    }
    DisposableEffect(Unit) { HotwireDisposeReview() }

    val availableUpdates = HotwireUpdates.modIds

    // Plain remember, so both filters reset whenever the page leaves composition.
    var onlyUpdates by remember { mutableStateOf(false) }
    var showLibraries by remember { mutableStateOf(false) }
    // Trimmed, so a query of only spaces counts as empty and filters nothing.
    val query = pageSearchQuery().trim()

    // Libraries are only shown behind the explicit filter.
    val visible = remember(
        mods,
        query,
        onlyUpdates,
        showLibraries,
        availableUpdates,
    ) {
        // For example, the query "map" keeps a mod whose name or id contains "Map" in any case;
        // results are sorted by lower-cased name.
        mods.asSequence()
            .filter { it.switchable && (showLibraries || !it.library) }
            .filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) || it.id.contains(query, ignoreCase = true) }
            .filter { !onlyUpdates || it.id in availableUpdates }
            .sortedBy { it.name.lowercase() }
            .toList()
    }

    // Selection shared across layouts and filters; drop ids that are no longer switchable mods.
    val selection = remember { mutableStateSetOf<String>() }
    // The selection lives outside the filters, so ids hidden by a filter stay selected; only ids
    // that stop being switchable mods are dropped.
    LaunchedEffect(mods) { selection.retainAll(mods.filter { it.switchable }.map { it.id }.toSet()) }
    val gridState = rememberRestorableLazyGridState("hotwire")

    val shell = LocalShell.current
    val nav = shell.navigation
    val theme = LocalTheme.current

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = PageGutter),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Chip(
                label = translated("oneconfig.page.hotwire.filter.updates", "Has update"),
                selected = onlyUpdates,
                onClick = { onlyUpdates = !onlyUpdates },
                icon = "refresh",
            )
            Chip(
                label = translated("oneconfig.page.hotwire.filter.libraries", "Libraries"),
                selected = showLibraries,
                onClick = { showLibraries = !showLibraries },
                icon = "layers",
            )
            Spacer(Modifier.weight(1f))
            IconSegments(
                listOf(
                    IconSegment(value = false, icon = "grid", hint = translated("oneconfig.page.hotwire.layout.grid", "Grid")),
                    IconSegment(value = true, icon = "list", hint = translated("oneconfig.page.hotwire.layout.list", "List")),
                ),
                selected = listLayout,
                onSelect = { listLayout = it },
            )
        }
        Text(
            translated(
                "oneconfig.page.hotwire.hint",
                "Mods turned off here are unloaded for every profile. The switch on a mod's card only pauses it for the current profile.",
            ),
            Modifier.padding(horizontal = PageGutter),
            color = theme.textColorSecondary,
            fontSize = 12.sp,
        )

        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (visible.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(horizontal = PageGutter), contentAlignment = Alignment.Center) {
                    // When the update check has not finished or has failed, an empty "Has update"
                    // result proves nothing, so that case is shown instead of "Nothing matches."
                    if (onlyUpdates && HotwireUpdates.found?.isSuccess != true) {
                        UnknownUpdates()
                    } else {
                        EmptyState(translated("oneconfig.page.hotwire.no_match", "Nothing matches."), icon = "search")
                    }
                }
            } else {
                ClearOfSwitchBar {
                    hotwireGridContent(gridState, visible, bridge, availableUpdates, selection)
                }
            }

            // Switch bar and Add button pinned to the bottom of the list area.
            Row(
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = PageGutter, end = PageGutter, bottom = 19.dp)
                    .height(SwitchBarHeight),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Built from all mods rather than the visible list, so the switch bar still covers
                // selected mods hidden by the current filters.
                val selected = mods.filter { it.id in selection }
                // SwitchBar reports the ids it has handled, and those are removed from the
                // selection.
                if (selected.isNotEmpty()) SwitchBar(bridge, selected, Modifier.weight(1f)) { selection -= it }
                TextButton(
                    text = translated("oneconfig.page.hotwire.add_mods", "Add mods"),
                    icon = "plus",
                    onClick = { nav.navigate(HotwireAddRoute) },
                    style = ControlStyle.Primary,
                )
            }
        }
        }

        // Drawn after the Column inside the same Box, so the dialog sits above the list and the
        // switch bar.
        val review = HotwireUpdates.review
        if (review != null) UpdateReviewDialog(review)
    }
}

// Update review dialog: the back button, the update button, and the list of planned changes with their reasons.
@Composable
private fun UpdateReviewDialog(review: HotwireUpdates.Review) {
    val theme = LocalTheme.current
    ModalDialog(
        onDismiss = HotwireUpdates::dismissReview,
        title = { hotwireReviewUpdatesTitle() },
        buttons = {
            TextButton(text = translated("oneconfig.page.hotwire.add.back", "Back"), onClick = HotwireUpdates::dismissReview)
            // Only plans without a skip reason are applied.
            val going = review.plans.filter { (_, plan) -> HotwireBridge.skipReason(plan, HotwireBridge.aloneIn(review.plans)) == null }
            if (going.isNotEmpty()) {
                // A single reopening plan names its button after its primary action.
                val label = going.singleOrNull()?.second?.getOrNull()?.takeIf { it.reopens }?.actions?.first { it.primary }?.label
                    ?: translated("oneconfig.page.hotwire.modrinth.update", "Update")
                // The spoken text adds each applied plan's name and lines after the label. A plan
                // with no result adds only its name.
                TextButton(
                    text = label,
                    onClick = HotwireUpdates::acceptReview,
                    style = ControlStyle.Primary,
                    contentDescription = spokenWith(label, going.flatMap { (name, plan) -> listOf(name) + (plan.getOrNull()?.lines ?: emptyList()) }),
                )
            }
        },
    ) {
        // Built once so the announcement and the visible list carry the same names and lines. A
        // plan with no result has no lines, so only its skip reason can appear under it.
        val shown = review.plans.map { (name, plan) ->
            val lines = plan.getOrNull()?.lines ?: emptyList()
            // The skip reason is shown only when it doesn't just repeat the plan's lines.
            val reason = HotwireBridge.skipReason(plan, HotwireBridge.aloneIn(review.plans))?.takeIf { it != lines.joinToString(" ") }
            // listOfNotNull drops a null reason, so plans that will be applied show just their own
            // lines.
            name to lines + listOfNotNull(reason)
        }
        Announce(shown.flatMap { (name, lines) -> listOf(name) + lines }.joinToString(" "))
        shown.forEach { (name, lines) ->
            Text(name, color = theme.textColorSecondary, fontSize = 13.sp)
            // Each line is bulleted under its plan's name.
            lines.forEach { Text("• $it", color = theme.textColor, fontSize = 13.sp) }
        }
    }
}

// Content of a single mod tile, in its list and grid layouts.
// Uses these members, declared elsewhere in this file:
//   @Composable fun ModIcon(bridge: HotwireBridge, id: String, version: String, size: Int)
//   @Composable private fun hotwireTileTooltip(theme: UITheme)
@Composable
private fun BoxScope.hotwireTileContent(
    list: Boolean,
    mod: HotwireBridge.ModState,
    hasUpdate: Boolean,
    selected: Boolean,
    iconAlpha: Float,
    textColor: Color,
    theme: UITheme,
    bridge: HotwireBridge,
    onToggle: () -> Unit,
) {
    if (list) {
        Row(
            Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The new checked value from the checkbox is ignored; onToggle flips the state, and
            // the box shows whatever `selected` holds on the next composition.
            Checkbox(checked = selected, onCheckedChange = { onToggle() }, label = mod.name)
            // Only the icon is faded; the name keeps its full textColor.
            Box(Modifier.alpha(iconAlpha)) {
                ModIcon(bridge, mod.id, mod.version, 36)
            }
            // Weight 1 gives the name column whatever width is left, so long names and bylines are
            // cut with an ellipsis while the update label and version stay at the right edge.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(mod.name, fontSize = 14.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The byline is shown only when the mod lists non-blank authors.
                val author = mod.authors?.takeIf { it.isNotBlank() }
                if (author != null) {
                    Text(translated("oneconfig.header.byline", "by %s", author), fontSize = 12.sp, color = theme.textColorSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            if (hasUpdate) {
                // The list layout spells the update out as text, while the grid layout shows a
                // corner marker with a tooltip instead.
                Text(translated("oneconfig.page.hotwire.update_available", "Update available"), fontSize = 12.sp, color = accent, maxLines = 1)
            }
            // A blank version string leaves no empty text in the row.
            if (mod.version.isNotBlank()) {
                Text(mod.version, fontSize = 12.sp, color = theme.textColorSecondary, maxLines = 1)
            }
        }
    } else {
        // The corner overlays below are placed after this column in the same BoxScope, so they
        // draw on top of the icon and name.
        Column(
            Modifier.fillMaxSize().padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.alpha(iconAlpha)) {
                ModIcon(bridge, mod.id, mod.version, 56)
            }
            Text(mod.name, fontSize = 13.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
        // Selection checkbox in the top-left corner of the tile.
        Box(Modifier.align(Alignment.TopStart).padding(8.dp)) {
            // As in the list layout, onToggle decides the new state rather than the value the
            // checkbox reports.
            Checkbox(checked = selected, onCheckedChange = { onToggle() }, label = mod.name)
        }
        // Update marker in the top-right corner, explained by a tooltip.
        if (hasUpdate) {
            Box(Modifier.align(Alignment.TopEnd).padding(10.dp)) {
                TooltipBox(translated("oneconfig.page.hotwire.update_available", "Update available")) {
                    hotwireTileDot(theme)
                }
            }
        }
    }
}

// Callbacks that run after a switch is applied: they reopen the plan when one is needed, report
// the result on the UI thread, and pass the committed set to the deselect handler.
private fun switchBarReopenOrNotify(
    again: HotwireBridge.Plan?,
    bridge: HotwireBridge,
    result: HotwireBridge.Result,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
) {
    // A replan that failed or gave nothing leaves again null, so the original result is reported.
    if (again != null && again.needsReopen) reopenPlan.value = again
    else notifyHotwireResult(bridge, result)
}

/**
 * Runs on the UI thread once the switch has finished: clears [switching], plans [change] again
 * when the result needs a reopen that [plan] did not foresee, otherwise reports the result (or
 * [error] as a failed one), then hands the committed set to [onDeselect] unless a reopen is
 * still to be confirmed.
 */
private fun switchBarApply(
    result: HotwireBridge.Result?,
    plan: HotwireBridge.Plan,
    bridge: HotwireBridge,
    change: HotwireBridge.Change,
    error: Throwable?,
    onDeselect: (Set<String>) -> Unit,
    started: Set<String>,
    switching: MutableState<Boolean>,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
) {
    switching.value = false
    if (result != null && result.needsReopen && !plan.needsReopen) {
        // The plan's completion thread is not guaranteed, so reopenPlan is only written back on
        // the UI thread.
        bridge.plan(change).whenComplete { again, _ ->
            Platform.screen().runOnUiThread {
                switchBarReopenOrNotify(again, bridge, result, reopenPlan)
                // The selection is kept while the reopen dialog is up, since changing it drops the dialog.
                if (again == null || !again.needsReopen) onDeselect(if (result.ok) started else result.appliedNow.toSet())
            }
        }
        return
    } else {
        // A missing result becomes a failed one, with the cause's message preferred over the
        // error's own.
        val real = result ?: HotwireBridge.Result(false, (error?.cause ?: error)?.message ?: "")
        notifyHotwireResult(bridge, real)
    }
    when {
        // On success the whole started selection is committed, otherwise only what was applied right away.
        result != null && result.ok -> onDeselect(started)
        // With no result, onDeselect is not called at all.
        result != null -> onDeselect(result.appliedNow.toSet())
    }
}

/** Carries out [plan] for the picked mods; [switchBarApply] handles the result. */
private fun switchBarStart(
    pickedIds: HashSet<String>,
    turnOff: List<HotwireBridge.ModState>,
    turnOn: List<HotwireBridge.ModState>,
    switching: MutableState<Boolean>,
    bridge: HotwireBridge,
    onDeselect: (Set<String>) -> Unit,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
    plan: HotwireBridge.Plan,
) {
    switching.value = true
    val change = HotwireBridge.Change(turnOff.map { it.id }, turnOn.map { it.id })
    plan.accept().whenComplete { result, error ->
        switchBarStartCallback(result, plan, bridge, change, onDeselect, pickedIds, switching, reopenPlan, error)
    }
}

/**
 * Posts all completion handling to the UI thread.
 */
private fun switchBarStartCallback(
    result: HotwireBridge.Result?, plan: HotwireBridge.Plan, bridge: HotwireBridge,
    change: HotwireBridge.Change, onDeselect: (Set<String>) -> Unit,
    started: Set<String>, switching: MutableState<Boolean>, reopenPlan: MutableState<HotwireBridge.Plan?>,
    error: Throwable?,
) = Platform.screen().runOnUiThread { switchBarApply(result, plan, bridge, change, error, onDeselect, started, switching, reopenPlan) }

/** The mods as tiles, in a grid or (with [listLayout]) one per row. */
@Composable
private fun hotwireGridContent(
    state: LazyGridState,
    items: List<HotwireBridge.ModState>,
    bridge: HotwireBridge,
    availableUpdates: Set<String>,
    selected: SnapshotStateSet<String>,
) {
    val content = HotwireItemContent(items, bridge, availableUpdates, selected)
    ScrollContainer(state, Modifier.fillMaxSize(), gutter = PageGutter) {
        LazyVerticalGrid(
            columns = if (listLayout) GridCells.Fixed(1) else GridCells.Adaptive(124.dp),
            state = state,
            contentPadding = PaddingValues(start = PageGutter, end = PageGutter, bottom = SwitchBarHeight + 19.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(items.size, key = { items[it].id }) { index -> content(this, index) }
        }
    }
}

/** The icon Hotwire extracted for mod [id], or an empty string when it has none; [key] is only the cache's key. */
private fun modIconPathFor(bridge: HotwireBridge, id: String, key: Pair<String, String>): String = bridge.icon(id).orEmpty()

/** Puts the written report's path on the clipboard, or tells why it couldn't be written. */
private fun copyHotwireReportResult(file: java.nio.file.Path?, error: Throwable?) = Platform.screen().runOnUiThread {
    if (file == null) {
        Notifications.error("Hotwire", (error?.cause ?: error)?.message.orEmpty())
    } else {
        ClipboardHelper.setString(file.toString())
        Notifications.info("Hotwire", translated("oneconfig.page.hotwire.report.copied", "Report saved; its path is on the clipboard: %s", file))
    }
}
