package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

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
 * [error] as a failed one), then hands the committed set to [onDeselect].
 */
private fun switchBarApply(
    result: HotwireBridge.Result?,
    plan: HotwireBridge.Plan,
    bridge: HotwireBridge,
    change: HotwireBridge.Change,
    error: Throwable?,
    onDeselect: (Set<Pack>) -> Unit,
    started: Set<Pack>,
    switching: MutableState<Boolean>,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
) {
    switching.value = false
    if (result != null && result.needsReopen && !plan.needsReopen) {
        // The plan's completion thread is not guaranteed, so reopenPlan is only written back on
        // the UI thread.
        bridge.plan(change).whenComplete { again, _ ->
            Platform.screen().runOnUiThread { switchBarReopenOrNotify(again, bridge, result, reopenPlan) }
        }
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

/**
 * Posts all completion handling to the UI thread.
 */
private fun switchBarStartCallback(
    result: HotwireBridge.Result?, plan: HotwireBridge.Plan, bridge: HotwireBridge,
    change: HotwireBridge.Change, onDeselect: (Set<Pack>) -> Unit,
    started: Set<Pack>, switching: MutableState<Boolean>, reopenPlan: MutableState<HotwireBridge.Plan?>,
    error: Throwable?,
) = Platform.screen().runOnUiThread { switchBarApply(result, plan, bridge, change, error, onDeselect, started, switching, reopenPlan) }
