package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.future.await
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.a11y.A11y
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import java.util.concurrent.Executor

/**
 * UI-side state of Hotwire store updates, kept as compose state.
 */
object HotwireUpdates {

    /**
     * Runs launched work on the UI thread, where the compose state is written; SupervisorJob keeps
     * one failed launch from cancelling the scope for later ones.
     */
    private val uiScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Executor { Platform.screen().runOnUiThread(it) }.asCoroutineDispatcher()
    )

    /** Latest check outcome; null until the first check finishes. */
    var found: Result<List<HotwireBridge.StoreUpdate>>? by mutableStateOf(null)
        private set

    /** Name of the mod currently being updated, else null. */
    var updating: String? by mutableStateOf(null)
        internal set

    /** True while a check is in flight. */
    var checking: Boolean by mutableStateOf(false)
        private set

    /**
     * Bridge revision the last started check belongs to; null lets ensure check again.
     */
    private var checkedAt: Int? = null
    private var checks = 0

    /** The plans under review ([reviewUpdates]), else null. */
    var review: Review? by mutableStateOf(null)
        internal set

    /** True while update plans are being previewed before review; prevents stacked previews. */
    var planning: Boolean by mutableStateOf(false)
        internal set

    /** The running plan job, kept so dismissReview can cancel it. */
    private var planningJob: Job? = null

    /** Correlation tag of the in-flight plan, used by dismissReview to stop its downloads. */
    var planTag: String by mutableStateOf("")
        private set

    /**
     * [Bridge revision][HotwireBridge.revision] a preview/review was started at, so
     * dropStaleReview can close it once the revision moves.
     */
    private var reviewedAt = 0

    /**
     * Each pair holds a mod id and its plan, or the failure from planning it; onDone gets the ids
     * an accepted update touched.
     */
    class Review(
        val plans: List<Pair<String, Result<HotwireBridge.JarPlan>>>,
        val onDone: (Set<String>) -> Unit
    )

    /** Mod ids Hotwire has a newer version for, empty until a check lands. */
    val modIds: Set<String>
        get() = found?.getOrNull()?.mapTo(HashSet()) { it.modId } ?: emptySet()

    /** Check now unless one already ran for the current bridge revision and update checks are on. */
    fun ensure() {
        val revision = HotwireBridge.revision
        // Set when a check starts, so a check in flight also blocks a second one for the same
        // revision.
        if (checkedAt == revision) return
        if (HotwireBridge.instance?.updateCheckOn == true) check()
    }

    /**
     * Once the bridge is idle, invalidates it and either re-checks or drops the updates for the
     * [changed] mods and the mods they are copies of from [found].
     */
    fun refreshWhenDone(changed: Collection<String>) {
        val instance = HotwireBridge.instance ?: return
        instance.awaitIdle().whenComplete { _, _ ->
            HotwireBridge.invalidate()
            // Also covers the mods that changed mods are copies of, so their entries are dropped
            // too.
            val resolved = changed + instance.mods().filter { it.id in changed }.mapNotNull { it.copyOf }
            if (instance.updateCheckOn) {
                check()
            } else {
                found = found?.map { list -> list.filter { it.modId !in resolved } }
            }
        }
    }

    fun check() {
        val instance = HotwireBridge.instance ?: return
        checkedAt = HotwireBridge.revision
        // Generation counter: each check compares against it on completion, so a slower, older
        // check cannot overwrite a newer result.
        val check = ++checks
        checking = true
        instance.checkUpdates().whenComplete { updates, error ->
            if (check != checks) return@whenComplete // superseded by a fresher check
            checking = false
            // a failed check must not latch the done-for-this-revision guard; keep showing any
            // successful result
            if (error != null) checkedAt = null
            // store the cause rather than the CompletionException wrapper
            if (error == null || found?.isSuccess != true) {
                // A failure replaces found only when nothing successful is held; success then
                // failure keeps the old list.
                found = if (error == null) Result.success(updates) else Result.failure(error.cause ?: error)
            }
        }
    }

    /**
     * Build plans for [updates] and open them for review; does nothing while a preview or review
     * is already open.
     */
    fun reviewUpdates(updates: List<HotwireBridge.StoreUpdate>, onDone: (Set<String>) -> Unit) {
        val instance = HotwireBridge.instance ?: return
        if (planning || review != null) return
        planning = true
        val tag = HotwireBridge.newTag()
        planTag = tag
        reviewedAt = HotwireBridge.revision
        planningJob = uiScope.launch {
            // Plans are built one after another, and runCatching records a failing plan instead of
            // aborting the rest.
            val plans = ArrayList<Pair<String, Result<HotwireBridge.JarPlan>>>()
            try {
                updates.mapTo(plans) { update ->
                    update.modId to runCatching { instance.planUpdate(update, tag).await() }
                        .onFailure { ensureActive() }
                }
                // Stops the review from opening if dismissReview cancelled the job after the last plan
                // resolved.
                ensureActive()
            } catch (e: CancellationException) {
                plans.forEach { (_, plan) -> plan.getOrNull()?.onCancel?.invoke() }
                throw e
            }
            planning = false
            review = Review(plans, onDone)
        }
    }

    /**
     * Close the preview/review if the bridge revision has moved since it was started.
     */
    fun dropStaleReview() {
        if ((review != null || planning) && reviewedAt != HotwireBridge.revision) dismissReview()
    }

    /**
     * Back out of the preview/review without applying: stops the plan's downloads and cancels
     * its plans.
     */
    fun dismissReview() {
        // Downloads are stopped by tag only while planning; an open review is released through
        // each plan's onCancel.
        if (planning) HotwireBridge.instance?.stopDownloads(planTag)
        planningJob?.cancel()
        planning = false
        review?.plans?.forEach { (_, plan) -> plan.getOrNull()?.onCancel?.invoke() }
        review = null
    }

    /**
     * "Update" pressed: apply the reviewed plans one by one, then report the outcome.
     */
    fun acceptReview() {
        val accepted = review ?: return
        val instance = HotwireBridge.instance ?: return
        // Cleared before launching so a second press returns early above.
        review = null
        uiScope.launch {
            val summaries = ArrayList<String>()
            val canceled = ArrayList<String>()
            val failures = ArrayList<String>()
            val touched = HashSet<String>()
            // Worked out once over all accepted plans, before any is applied.
            val aloneIn = HotwireBridge.aloneIn(accepted.plans)
            // finally clears the progress indicator and refreshes even if an apply throws
            try {
                for ((name, planned) in accepted.plans) {
                    updating = name
                    // plans that cannot be applied are cancelled and reported
                    val skip = HotwireBridge.skipReason(planned, aloneIn)
                    if (skip != null) {
                        planned.getOrNull()?.onCancel?.invoke()
                        failures += "$name: $skip"
                        continue
                    }
                    val plan = planned.getOrThrow()
                    // first throws when no action is primary; the finally block still clears the
                    // indicator.
                    val primary = plan.actions.first { it.primary }
                    val result = primary.attempt().await()
                    // faults is tested before ok, so a result with both counts as canceled.
                    when {
                        result.faults -> canceled += "$name: ${instance.describe(result)}"
                        result.ok -> summaries += instance.describe(result)
                        else -> failures += "$name: ${instance.describe(result)}"
                    }
                    touched += result.appliedNow
                    touched += result.atNextStart
                }
            } finally {
                updating = null
                // Runs even when an apply throws, but then the announcement and notifications
                // below are skipped.
                refreshWhenDone(touched)
            }
            // Identical summaries from several mods are shown once.
            val summary = summaries.distinct().joinToString(" ")
            accepted.onDone(touched)
            A11y.announce(listOf(summary, canceled.joinToString(" "), failures.joinToString(" "))
                .filter { it.isNotBlank() }
                .joinToString(" "))
            if (summary.isNotBlank()) Notifications.success("Hotwire", summary)
            if (canceled.isNotEmpty()) Notifications.warning("Hotwire", canceled.joinToString(" "))
            if (failures.isNotEmpty()) Notifications.error("Hotwire", failures.joinToString(" "))
        }
    }

}
