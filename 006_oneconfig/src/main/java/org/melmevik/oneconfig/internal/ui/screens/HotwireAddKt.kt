package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

// Helpers of the add-screen that drop a pending plan, leave the preview, review a new plan
// and switch the shown source.

// Stop the downloads of the current tag while reading, and cancel the pending plan if any.
internal fun dropPending(
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
) {
    // Downloads are stopped only while a read is running, using the tag that is still current.
    if (reading.value) bridge.stopDownloads(tag.value)
    plan.value?.onCancel?.invoke()
}

// Invalidate the running request, drop what is pending and reset the preview state.
private fun leavePreview(
    request: MutableIntState,
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    started: MutableState<Boolean>,
) {
    // Bumping the counter makes every coroutine still running for the old request see a different
    // id, so its late results are ignored.
    request.intValue++
    dropPending(bridge, reading, tag, plan)
    reading.value = false
    plan.value = null
    started.value = false
}

// Start a new preview: resolve its icon and load its plan in the background. A failed load
// shows its message as the plan.
private fun review(
    scope: CoroutineScope,
    reading: MutableState<Boolean>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    request: MutableIntState,
    bridge: HotwireBridge,
    tag: MutableState<String>,
    started: MutableState<Boolean>,
    planRevision: MutableIntState,
    planIcon: MutableState<String?>,
    name: String?,
    icon: () -> String?,
    load: (String) -> CompletableFuture<HotwireBridge.JarPlan?>?,
) {
    // Only one preview at a time, and it has to be dropped first
    if (reading.value || plan.value != null) return
    // Drop whatever this session had going, then open a fresh tag
    leavePreview(request, bridge, reading, tag, plan, started)
    // This id is read after the increment in leavePreview, so only this request's coroutines match
    // it.
    val id = request.intValue
    val planTag = HotwireBridge.newTag()
    tag.value = planTag
    planRevision.intValue = HotwireBridge.revision
    reading.value = true
    // Resolve the preview icon off the UI thread
    planIcon.value = null
    scope.launch {
        val path = withContext(Dispatchers.IO) { icon() }
        if (id == request.intValue) planIcon.value = path
    }
    scope.launch {
        // Cancellation is rethrown, any other failure is kept as the result
        val loaded = try {
            // A null future or null plan leaves plan empty with reading cleared, so a new review
            // can start.
            Result.success(withContext(Dispatchers.IO) { load(planTag) }?.await())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val previous = loaded.getOrNull()
        // When a newer request has replaced this one, its loaded plan is cancelled so it is not
        // left pending.
        if (id != request.intValue) {
            // A newer request replaced this one: cancel the stale plan
            previous?.onCancel?.invoke()
        } else {
            reading.value = false
            plan.value = loaded.getOrElse { failure ->
                val cause = failure.cause ?: failure
                // A failure is shown as a plan with no files, carrying only the error text in
                // skip.
                HotwireBridge.JarPlan(name = name, zip = "", skip = listOf(cause.message ?: cause.toString()), files = emptyList())
            }
        }
    }
}

// Leave the current preview and switch to the next source.
private fun show(
    request: MutableIntState,
    bridge: HotwireBridge,
    reading: MutableState<Boolean>,
    tag: MutableState<String>,
    plan: MutableState<HotwireBridge.JarPlan?>,
    started: MutableState<Boolean>,
    source: MutableState<AddSource>,
    next: AddSource,
) {
    leavePreview(request, bridge, reading, tag, plan, started)
    source.value = next
}
