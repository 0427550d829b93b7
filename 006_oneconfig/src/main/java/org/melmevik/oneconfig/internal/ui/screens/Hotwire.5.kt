/*
 * Shows a bar for the selected mods that works out which of them to turn off (currently on) and
 * which to turn on, asks the bridge for a plan of that change, and offers to apply it. One effect
 * fetches the plan; another polls the bridge's switch progress every 100 ms. A single status
 * message is chosen in priority order from the shared HotwireUpdates state, the local switch and
 * the plan result. Applying goes through start, either directly or after ReopenDialog when the
 * plan has needsReopen set.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.ProgressBar
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

@Composable
private fun SwitchBar(
    bridge: HotwireBridge,
    picked: List<HotwireBridge.ModState>,
    modifier: Modifier = Modifier,
    onDeselect: (Set<String>) -> Unit,
) {
    val theme = LocalTheme.current

    // Ids of picked mods that are on go to turnOff and the rest to turnOn; with A on, B off and C
    // on, turnOff is [A, C], turnOn is [B], mixed is true and the label reads "Switch 3".
    val turnOff = remember(picked) { picked.filter { it.on }.map { it.id } }
    val turnOn = remember(picked) { picked.filter { !it.on }.map { it.id } }
    val mixed = turnOff.isNotEmpty() && turnOn.isNotEmpty()

    // Re-plan whenever the selection or the bridge's revision changes.
    val revision = org.melmevik.oneconfig.internal.ui.api.HotwireBridge.Companion.revision
    // A new selection or revision creates a fresh null state object; because the effect below is
    // keyed on that object, the old request is cancelled, a new one starts, and the message falls
    // back to "Checking what this changes…" until it finishes.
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
    // Only updates for picked mods count; a missing or failed update lookup gives an empty list.
    val updates = (HotwireUpdates.found?.getOrNull() ?: emptyList()).filter { it.modId in pickedIds }
    val updating = HotwireUpdates.updating
    val planning = HotwireUpdates.planning
    var switching by remember { mutableStateOf(false) }
    // Keyed on the selection, so changing which mods are picked drops any pending reopen dialog.
    var reopenPlan by remember(turnOff, turnOn) { mutableStateOf<HotwireBridge.Plan?>(null) }

    val running = switching || updating != null || planning

    var fraction by remember { mutableFloatStateOf(0f) }
    var busy by remember { mutableStateOf(false) }
    // Polls the switch progress every 100 ms; null means no switch is being applied.
    LaunchedEffect(Unit) {
        while (true) {
            val p = bridge.progress()
            // Without progress the fraction resets to 0; busy also blocks the switch button while
            // the bridge reports work of its own.
            fraction = p ?: 0f
            busy = p != null
            delay(100)
        }
    }
    val download = rememberDownloadWatch(bridge, HotwireUpdates.planTag, planning)

    // Sets switching and hands the picked ids to onDeselect before calling apply; whenComplete
    // clears switching and the pending reopen plan whether apply succeeds or fails.
    fun start(plan: HotwireBridge.Plan) {
        switching = true
        onDeselect(pickedIds)
        bridge.apply(HotwireBridge.Change(turnOff, turnOn, plan = plan)).whenComplete { _, _ ->
            switching = false
            reopenPlan = null
        }
    }

    val label = when {
        mixed -> translated("oneconfig.page.hotwire.switch.mixed", "Switch %s", picked.size)
        turnOff.isNotEmpty() -> translated("oneconfig.page.hotwire.switch.off", "Turn off %s", turnOff.size)
        else -> translated("oneconfig.page.hotwire.switch.on", "Turn on %s", turnOn.size)
    }
    // A successful plan joins its lines with spaces; a failure prefers the message of a wrapped
    // cause over the exception's own, and becomes empty if neither has one.
    val planText: String? = planned?.fold(
        onSuccess = { it.lines.joinToString(" ") },
        onFailure = { (it.cause ?: it).message ?: "" },
    )
    // The first matching branch wins, and its order matters: planning also makes running true, so
    // the planning branch must come before the running one.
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
        // At this point updating is null and planning is false, so running here means a switch is
        // in flight.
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

    // A failed plan leaves plan null, so the switch button is not shown until a plan with canApply
    // arrives.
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
                        letterSpacing = 0.sp,
                        lineHeight = 16.sp,
                        maxLines = 6,
                    )
                }
                if (running) {
                    // While planning, the bar follows the download fraction; otherwise it follows
                    // the polled switch fraction.
                    ProgressBar(if (planning) download.fraction else fraction, Modifier.fillMaxWidth())
                }
            }
            // Clear also dismisses the update review when one is being planned.
            TextButton(translated("oneconfig.page.hotwire.switch.clear", "Clear"), onClick = {
                if (planning) HotwireUpdates.dismissReview()
                onDeselect(pickedIds)
            })
            // The update button is hidden while an update, a planning step or a switch is in
            // progress.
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
                    spoken = spokenWith(label, listOf(message)),
                    onClick = {
                        if (plan!!.needsReopen) reopenPlan = plan
                        else start(plan)
                    },
                )
            }
        }
        // The dialog appears only while nothing is running, and confirming applies the stored plan
        // rp rather than whatever plan is current.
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
