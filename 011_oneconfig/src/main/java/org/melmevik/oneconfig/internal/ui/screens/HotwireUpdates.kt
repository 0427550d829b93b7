package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import org.melmevik.design.ui.a11y.A11y
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

/**
 * Shared state holder for Hotwire mod update checking and installation.
 */
@Suppress("ktlint:standard:function-naming")
internal object HotwireUpdates {
    // One scope for the whole object, running on the UI thread. SupervisorJob: a failing
    // job must not take the scope's later work down with it.
    private val uiScope = CoroutineScope(SupervisorJob() + Executor { Platform.screen().runOnUiThread(it) }.asCoroutineDispatcher())

    /**
     * null until the first check completes; a failure is stored only when there is no earlier
     * success to keep.
     */
    var found: Result<List<HotwireBridge.StoreUpdate>>? by mutableStateOf(null)
        private set

    /** Mod IDs currently known to have an update available. */
    val modIds: Set<String>
        get() = found?.getOrNull()?.mapTo(HashSet()) { it.modId } ?: emptySet()

    /** The mod ID currently being installed. */
    var updating: String? by mutableStateOf(null)
        internal set

    var checking: Boolean by mutableStateOf(false)
        private set

    // null = not checked yet, or the last check failed
    private var checkedAt: Int? = null

    // Generation: each check() starts a new one and older in-flight completions self-drop,
    // so a slow older check can't clobber the result of a newer one.
    private var checks = 0

    /** Dry-run plan for mods about to be updated, awaiting user approval. */
    var review: Review? by mutableStateOf(null)
        internal set

    /** True while [reviewUpdates] is fetching jars and dry-running plans. */
    var planning: Boolean by mutableStateOf(false)
        internal set

    private var planningJob: Job? = null

    // Tag for this planning round, so dismissReview can also stop the round's downloads.
    var planTag: String by mutableStateOf("")
        private set

    // Hotwire revision the current review/planning round was built against.
    private var reviewedAt: Int = 0

    // Checks again only when the Hotwire revision moved since the last check.
    fun ensure() {
        val rev = HotwireBridge.Companion.revision
        // A null checkedAt never equals the revision, so an unchecked or failed state always falls
        // through.
        if (checkedAt == rev) return
        // With no bridge, returns without marking anything checked, so the next ensure() tries
        // again.
        if (HotwireBridge.Companion.instance?.updateCheckOn ?: return) check()
    }

    /** Refresh once the bridge is idle again, dropping [changed] mods (ids before the action) plus whatever they renamed to. */
    fun refreshWhenDone(changed: Collection<String>) {
        // updateCheckOn can change while an action is in flight; re-read it after
        // the bridge is idle.
        val manager = HotwireBridge.Companion.instance ?: return
        manager.awaitIdle().whenComplete { _, _ ->
            HotwireBridge.Companion.invalidate()
            // Handle rename: track new IDs through copyOf so they get filtered alongside old IDs.
            val updated = changed + manager.mods().filter { it.id in changed }.mapNotNull { it.copyOf }
            if (manager.updateCheckOn) {
                check()
            } else {
                // Update checks are off: only drop the changed mods from the last result.
                found = found?.let { result ->
                    if (result.isSuccess) Result.success(result.getOrThrow().filterNot { it.modId in updated }) else result
                }
            }
        }
    }

    // Non-blocking: the result arrives through the checkUpdates() future.
    fun check() {
        val manager = HotwireBridge.Companion.instance ?: return
        checkedAt = HotwireBridge.Companion.revision
        // Bumping the generation first means any earlier in-flight check sees a mismatch and drops
        // its result.
        val generation = ++checks
        checking = true
        manager.checkUpdates().whenComplete { updates, error ->
            if (generation != checks) return@whenComplete // superseded
            checking = false
            // A failed check must not suppress the next ensure().
            if (error != null) checkedAt = null
            // Keep last-known-good results across errors.
            if (error != null && found?.isSuccess == true) return@whenComplete
            // Unwrap CompletionException so callers see the underlying exception.
            found = if (error == null) Result.success(updates) else Result.failure(error.cause ?: error)
        }
    }

    /**
     * Fetch jars and dry-run plan updates before anything is applied.
     * Stores the result in [review]; the caller shows the confirmation panel.
     * [onDone] receives the IDs of mods that were applied (for state reconciliation).
     */
    fun reviewUpdates(
        updates: List<HotwireBridge.StoreUpdate>,
        onDone: (Set<String>) -> Unit,
    ) {
        val manager = HotwireBridge.Companion.instance ?: return
        // Only one planning round or pending review at a time; a second call is silently ignored
        // until dismissReview or acceptReview clears it.
        if (planning || review != null) return
        planning = true
        val tag = HotwireBridge.Companion.newTag()
        // Set before launching so the coroutine's finally can compare against the latest round.
        planTag = tag
        reviewedAt = HotwireBridge.Companion.revision
        planningJob = uiScope.launch {
            try {
                // Own tag, so a cancel targets this round only.
                review = Review(manager.planUpdates(updates, tag), onDone)
            } finally {
                // Leave planning alone if a newer round has started since.
                if (planTag == tag) planning = false
            }
        }
    }

    /**
     * Drop a ready review or cancel an in-flight plan if the Hotwire revision it was
     * built against has moved.
     */
    fun dropStaleReview() {
        if ((review != null || planning) && reviewedAt != HotwireBridge.Companion.revision) dismissReview()
    }

    /** Discard the current [review], cancelling any in-flight downloads. */
    fun dismissReview() {
        // Downloads are only stopped while planning, and only those carrying this round's tag.
        if (planning) HotwireBridge.Companion.instance?.stopDownloads(planTag)
        planningJob?.cancel()
        planning = false
        // Each successfully planned jar gets its onCancel so it releases what it holds; failed
        // plans have nothing to release.
        review?.plans?.forEach { it.second.getOrNull()?.onCancel?.invoke() }
        review = null
    }

    /** Apply the previewed plans — execute only, no re-network. */
    fun acceptReview() {
        val current = review ?: return
        val manager = HotwireBridge.Companion.instance ?: return
        // Cleared before launching, so a repeated acceptReview returns at the null check instead
        // of applying the same plans twice.
        review = null
        uiScope.launch {
            val successes = mutableListOf<String>()
            val staleFailures = mutableListOf<String>()
            val failures = mutableListOf<String>()
            val changed = HashSet<String>()
            // Computed once for the whole batch and handed to every skipReason() check.
            val alone = HotwireBridge.Companion.aloneIn(current.plans)
            try {
                for ((modId, planResult) in current.plans) {
                    // Set per plan so observers can mark the mod being installed.
                    updating = modId
                    val staleReason = HotwireBridge.Companion.skipReason(planResult, alone)
                    if (staleReason != null) {
                        // A skipped plan is cancelled so it releases what it holds.
                        planResult.getOrNull()?.onCancel?.invoke()
                        failures += "$modId: $staleReason"
                        continue
                    }
                    // Only reached when skipReason returned null; a failed result here would throw
                    // into the finally.
                    val plan = planResult.getOrThrow()
                    // first() throws if no action is primary; the finally below still clears
                    // updating and refreshes.
                    val action = plan.actions.first { it.primary }
                    val res = action.attempt().await()
                    when {
                        // faults is tested before ok, so a result with both flags set is reported
                        // as a warning, not a success.
                        res.faults -> staleFailures += "$modId: ${manager.describe(res)}"
                        res.ok -> successes += manager.describe(res)
                        else -> failures += "$modId: ${manager.describe(res)}"
                    }
                    // Track ALL old IDs so that copyOf-based filtering works for every rename.
                    changed += res.appliedNow + res.atNextStart
                }
            } finally {
                // A crash on one plan must not skip the refresh for ids that already
                // applied, nor leave `updating` set.
                updating = null
                refreshWhenDone(changed)
            }
            // Identical success messages collapse to one; failure lines keep their mod id prefix
            // and are not deduplicated.
            val successMsg = successes.distinct().joinToString(" ")
            val staleMsg = staleFailures.joinToString(" ")
            val failMsg = failures.joinToString(" ")
            // Skipped if the loop threw: the exception leaves through the finally, so onDone and
            // the notifications below never run.
            current.onDone(changed)
            // Announce the combined outcome before the notifications.
            listOf(successMsg, staleMsg, failMsg).filter { it.isNotBlank() }.joinToString(" ").let(A11y::announce)
            if (successMsg.isNotBlank()) Notifications.success("Hotwire", successMsg)
            if (staleFailures.isNotEmpty()) Notifications.warning("Hotwire", staleMsg)
            if (failures.isNotEmpty()) Notifications.error("Hotwire", failMsg)
        }
    }

    /**
     * Plans are applied in list order, each paired with the mod id it updates.
     */
    class Review(
        val plans: List<Pair<String, Result<HotwireBridge.JarPlan>>>,
        val onDone: (Set<String>) -> Unit,
    )
}
