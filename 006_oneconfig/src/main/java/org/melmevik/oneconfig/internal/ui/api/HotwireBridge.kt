package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.internal.ui.components.translated
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * What the Hotwire page uses to reach Hotwire.
 *
 * A plan says through [Plan.canApply] and [Plan.canWaitForNextStart] how it can be carried out,
 * and the page builds its controls from that.
 */
@ApiStatus.Internal
abstract class HotwireBridge {
    /** The mods Hotwire knows of. */
    abstract fun mods(): List<ModState>

    /** The icon for [modId], or `null` when it has none. */
    abstract fun icon(modId: String): String?

    /** Plan [change] and hand back what it would do, without touching anything yet. */
    abstract fun plan(change: Change): CompletableFuture<Plan>

    /** Progress of whatever Hotwire is doing, or `null` when nothing is running. */
    abstract fun progress(): Float?

    /** Why the page cannot be used at the moment, or `null` when it can. */
    abstract fun unavailable(): String?

    /** The downloads filed under [tag]. */
    abstract fun downloads(tag: String): List<Download>

    /** Pause or resume the download with [id]. */
    abstract fun pauseDownload(id: Int, paused: Boolean)

    /** Stop the download with [id]. */
    abstract fun stopDownload(id: Int)

    /** A prompt to show when the page opens, or `null`. */
    abstract fun openingPrompt(): OpeningPrompt?

    /** A warning to show before anything is downloaded, or `null`. */
    abstract fun downloadsWarning(): OpeningPrompt?

    /** Open Hotwire's own screen. */
    abstract fun openScreen()

    /** Open Hotwire's downloads view. */
    abstract fun openDownloads()

    /** The categories the store can be searched by. */
    abstract fun storeCategories(): List<StoreCategory>

    /** One page of store results for [words] in [category], starting at [offset]. */
    abstract fun searchStore(words: String, category: String, offset: Int): CompletableFuture<StorePage>

    /** Save the store mod [idOrSlug] to Downloads. */
    abstract fun saveToDownloads(idOrSlug: String): CompletableFuture<Result>

    /** Which installed mods have a newer version in the store. */
    abstract fun checkUpdates(): CompletableFuture<List<StoreUpdate>>

    /** Whether the background update check is on. */
    abstract val updateCheckOn: Boolean

    /** Update Hotwire itself. */
    abstract fun updateHotwire(): CompletableFuture<Result>

    /** Write a problem report and hand back where it was saved. */
    abstract fun writeReport(reason: String): CompletableFuture<Path>

    /** Completes once Hotwire has nothing in progress. */
    abstract fun awaitIdle(): CompletableFuture<*>

    abstract val onServer: Boolean

    /** The plan for adding the store mod [hit], with an extra action to only save it. */
    fun storePlan(hit: StoreHit, tag: String): CompletableFuture<JarPlan> =
        plan(Change(add = hit.projectId, tag = tag)).thenApply { plan ->
            val save = JarAction(translated("oneconfig.page.hotwire.add.save", "Save to Downloads"), false) {
                // The same project id is used both for planning the add and for saving.
                saveToDownloads(hit.projectId)
            }
            plan.toJarPlan("add", hit.title, extra = listOf(save))
        }

    /** The plan for changing to [jar]. */
    fun planFor(jar: Path): CompletableFuture<JarPlan> =
        plan(Change(jars = listOf(jar))).thenApply { it.toJarPlan("change", jar.fileName.toString()) }

    /** The plan for [updates] together; Hotwire itself can only be updated at the next launch. */
    fun planUpdate(updates: List<StoreUpdate>, tag: String): CompletableFuture<JarPlan> {
        val only = updates.singleOrNull()
        // Versions are shown only for a single update, for example "1.2 → 1.3". Several updates
        // get an empty detail.
        val detail = only?.let { "${it.installedVersion} → ${it.newVersion}" } ?: ""
        // Only a lone Hotwire update gets this plan. Hotwire inside a longer list goes through
        // plan(Change) with the rest.
        if (only != null && isSelf(only)) {
            return CompletableFuture.completedFuture(
                JarPlan(
                    only.name,
                    detail,
                    listOf(
                        translated(
                            "oneconfig.page.hotwire.update.self",
                            "Hotwire can't update itself while the game runs, so it updates at the next launch."
                        )
                    ),
                    listOf(
                        JarAction(
                            translated("oneconfig.page.hotwire.update.next_start", "Update at next launch"),
                            true,
                            this::updateHotwire
                        )
                    ),
                )
            )
        }
        return plan(Change(update = updates.map { it.modId }, tag = tag))
            .thenApply { it.toJarPlan("update", updates.joinToString(", ") { u -> u.name }, detail) }
    }

    /**
     * Plans for [updates], with every mod but Hotwire grouped together. When the group cannot be
     * carried out as one, it is dropped and each mod is planned on its own.
     */
    suspend fun planUpdates(updates: List<StoreUpdate>, tag: String): List<Pair<String, kotlin.Result<JarPlan>>> {
        // This local plan shadows the abstract plan(change) and goes through planUpdate, so a
        // Hotwire-only group gets the next-launch plan.
        suspend fun plan(group: List<StoreUpdate>): Pair<String, kotlin.Result<JarPlan>> {
            val names = group.joinToString(", ") { it.name }
            // A failed planning becomes that entry's failure rather than ending the whole list.
            // Cancellation is still rethrown.
            return names to catching { planUpdate(group, tag).await() }
        }

        val (self, mods) = updates.partition(Companion::isSelf)
        val together = mods.takeIf { it.isNotEmpty() }?.let { plan(it) }
        // A single mod cannot be split further. The group is judged as alone only when Hotwire
        // itself is not also in the list, so a world-reopening group is split only when other
        // plans sit beside it.
        if (together != null && mods.size > 1 && together.second.isSuccess &&
            skipReason(together.second, self.isEmpty()) != null
        ) {
            // The grouped plan is released before each mod is planned again on its own. onCancel
            // only cancels it when none of its buttons was chosen.
            together.second.getOrThrow().onCancel()
            // Hotwire's own entry always comes before the mods.
            return self.map { plan(listOf(it)) } + mods.map { plan(listOf(it)) }
        }
        // Hotwire's own entry comes first, then the group, or nothing when only Hotwire has an
        // update.
        return self.map { plan(listOf(it)) } + listOfNotNull(together)
    }

    /** What was applied now and what waits for the next launch, by mod name. */
    private fun applied(now: List<String>, nextLaunch: List<String>): String {
        // An empty string is dropped by describe's blank filter.
        if (now.isEmpty() && nextLaunch.isEmpty()) return ""
        // Ids without a known mod are shown as the raw id.
        val names = mods().associate { it.id to it.name }
        fun named(ids: List<String>) = ids.distinct().joinToString(", ") { names[it] ?: it }
        return listOfNotNull(
            now.takeIf { it.isNotEmpty() }?.let {
                translated("oneconfig.page.hotwire.applied.now", "Applied now: %s.", named(it))
            },
            nextLaunch.takeIf { it.isNotEmpty() }?.let {
                translated("oneconfig.page.hotwire.applied.next_start", "Applies at next launch: %s.", named(it))
            },
        ).joinToString(" ")
    }

    /** A sentence for the user about [result]. */
    fun describe(result: Result): String {
        val applied = applied(result.appliedNow, result.atNextStart)
        return when {
            // A successful result does not list what was applied now or at the next launch.
            result.ok -> result.message.ifBlank { translated("oneconfig.page.hotwire.result.done", "Done.") }
            result.needsReopen -> listOf(
                applied,
                result.message.ifBlank {
                    translated("oneconfig.page.hotwire.result.reopen", "Reopen your world to finish this.")
                },
            ).filter { it.isNotBlank() }.joinToString(" ")
            else -> listOf(
                applied,
                result.message.ifBlank { translated("oneconfig.page.hotwire.result.failed", "That didn't work.") },
            ).filter { it.isNotBlank() }.joinToString(" ")
        }
    }

    fun downloadProgress(tag: String): DownloadProgress? = Companion.downloadProgress(downloads(tag))

    /** Pause or resume every running download under [tag]. */
    fun pauseDownloads(tag: String, paused: Boolean) {
        // Finished downloads are skipped.
        downloads(tag).filterNot { it.over }.forEach { pauseDownload(it.id, paused) }
    }

    /** Stop every running download under [tag]. */
    fun stopDownloads(tag: String) {
        downloads(tag).filterNot { it.over }.forEach { stopDownload(it.id) }
    }

    /** A button offered with a plan. */
    class JarAction(val label: String, val primary: Boolean, private val run: () -> CompletableFuture<Result>) {
        /** Carry out this action; a throw or a failed future becomes a failed [Result]. */
        fun attempt(): CompletableFuture<Result> =
            runCatching(run).getOrElse { CompletableFuture.completedFuture(failure(it)) }.exceptionally(::failure)
    }

    /** A plan and the buttons that carry it out, handed back together. */
    class JarPlan(
        val title: String,
        val detail: String,
        val lines: List<String>,
        val actions: List<JarAction>,
        /** Runs when the plan is dismissed. */
        val onCancel: () -> Unit = {},
        /** Whether carrying it out means reopening the world. */
        val reopens: Boolean = false,
    )

    /** A mod as Hotwire sees it. */
    class ModState(
        val id: String,
        val name: String,
        val version: String,
        val authors: String?,
        val on: Boolean,
        val switchable: Boolean,
        val library: Boolean = false,
        val copyOf: String? = null,
    )

    /** One thing to change. */
    class Change(
        val off: List<String> = emptyList(),
        val on: List<String> = emptyList(),
        val update: List<String> = emptyList(),
        val jars: List<Path> = emptyList(),
        /** A store project to add. */
        val add: String? = null,
        /** A download tag to file under, so it can be read back as it runs. */
        val tag: String = "",
    )

    /** A planned change, not yet carried out. */
    interface Plan {
        val lines: List<String>
        // When false, toJarPlan offers neither apply button.
        val canApply: Boolean
        val restartOnly: Boolean
        val needsReopen: Boolean
        val canWaitForNextStart: Boolean

        fun accept(): CompletableFuture<Result>
        fun acceptAtNextStart(): CompletableFuture<Result>
        fun cancel()
    }

    /** What one [Change] did. */
    class Result(
        val ok: Boolean,
        val message: String,
        val needsReopen: Boolean = false,
        val refused: Boolean = false,
        val faults: Boolean = false,
        /** What took effect now, and what waits for the next launch. */
        val appliedNow: List<String> = emptyList(),
        val atNextStart: List<String> = emptyList(),
    )

    /** A store category and its parts. */
    class StoreCategory(val name: String, val parts: List<String>)

    /** One page of store results. */
    class StorePage(val hits: List<StoreHit>, val total: Int)

    /** One mod in the store results. */
    class StoreHit(val projectId: String, val title: String, val author: String, val description: String, val downloads: Long, val iconUrl: String?, val installed: Boolean, val queued: Boolean)

    /** A mod with a newer version in the store. */
    class StoreUpdate(val modId: String, val projectId: String, val name: String, val installedVersion: String, val newVersion: String)

    /** One download. */
    class Download(val id: Int, val name: String, val done: Long, val total: Long, val over: Boolean, val paused: Boolean, val getting: Boolean)

    /** Progress over a set of downloads; [ids] tells whether two readings are of the same downloads. */
    class DownloadProgress(val fraction: Float, val paused: Boolean, val name: String, private val ids: Set<Int>) {
        /** What the bar should draw now; it does not go back while the same downloads run. */
        fun shownAfter(before: DownloadProgress?, shown: Float): Float =
            if (before == null || !before.ids.containsAll(ids)) fraction else max(fraction, shown)
    }

    /** A prompt shown in a dialog, and the two things the user can do about it. */
    class OpeningPrompt(
        val title: String,
        val lines: List<String>,
        val acceptText: String,
        val openHotwireText: String,
        val waitSeconds: Int,
        val accept: () -> Unit,
        val acceptAndOpenHotwire: () -> Unit,
    )

    companion object {
        /** The one bridge, or `null` when Hotwire is not usable here. */
        @JvmStatic
        var instance: HotwireBridge? = null

        /** Bumped whenever Hotwire's state may have changed, so Compose reads it again. */
        var revision: Int by mutableIntStateOf(0)
            /**
             * Only invalidate can bump the counter.
             */
            private set

        /** Marks everything read from Hotwire as stale. */
        fun invalidate() { revision++ }

        /** [invalidate] once [awaitIdle] completes, or at once when there is no bridge. */
        @JvmStatic
        fun invalidateWhenIdle() {
            // The instance is read once, so a swap between check and use cannot matter.
            val idle = instance?.awaitIdle()
            // This runs whether idling completes normally or with an error.
            if (idle == null) invalidate() else idle.whenComplete { _, _ -> invalidate() }
        }

        /** Counter behind [newTag]. */
        private val tags = AtomicInteger()

        /** A fresh download tag. */
        fun newTag(): String = "oneconfig-${tags.incrementAndGet()}"

        /** Whether [update] is for Hotwire itself. */
        fun isSelf(update: StoreUpdate): Boolean = update.modId == "hotwire"

        /** Whether exactly one of [plans] can be carried out on its own. */
        fun aloneIn(plans: List<Pair<String, kotlin.Result<JarPlan>>>): Boolean =
            plans.count { skipReason(it.second, alone = true) == null } == 1

        /** Why [plan] cannot be carried out, alone or with others, or `null` when it can. */
        fun skipReason(plan: kotlin.Result<JarPlan>, alone: Boolean = false): String? {
            // Only a plan with a primary action can be carried out at once.
            val atOnce = plan.getOrNull()?.actions?.any { it.primary } == true
            // The reason is the failure's cause message, else the plan's lines joined. This can be
            // an empty string, which still counts as a reason to skip.
            if (!atOnce) return plan.exceptionOrNull()?.let { it.cause ?: it }?.message ?: plan.getOrNull()?.lines?.joinToString(" ").orEmpty()
            // Reopening the world only blocks a plan when it is carried out together with others.
            return if (plan.getOrNull()?.reopens == true && !alone) translated(
                "oneconfig.page.hotwire.updates.reopen",
                "It has to save and reopen your world, so update it on its own."
            ) else null
        }

        /** [earlier] followed by [page], each project only once. */
        fun appendPage(earlier: List<StoreHit>, page: List<StoreHit>): List<StoreHit> =
            earlier.plus(page).distinctBy { it.projectId }

        /** Progress across the downloads still running, or `null` when none are. */
        fun downloadProgress(downloads: List<Download>): DownloadProgress? {
            val not = downloads.filterNot { it.over }
            // Once every download is over, no bar is shown. This also guarantees the first() below
            // has an element.
            if (not.isEmpty()) return null
            val done = not.sumOf { it.done }
            val total = not.sumOf { it.total }
            // Only unfinished downloads count. Total is raised to at least 1 so a zero total
            // cannot divide by zero, and the fraction is capped at 1 when done runs past total.
            // For example, 300 of 1200 bytes gives 0.25. The name is the first download that is
            // fetching, else the first unfinished one.
            return DownloadProgress((done.toFloat() / total.coerceAtLeast(1)).coerceAtMost(1f), not.all { it.paused }, not.firstOrNull { it.getting }?.name ?: not.first().name, not.mapTo(HashSet(), Download::id))
        }

        /** Runs [block], rethrowing cancellation and capturing any other throw. */
        internal inline fun <T> catching(block: () -> T): kotlin.Result<T> =
            try {
                kotlin.Result.success(block())
            } catch (e: CancellationException) {
                // This keeps coroutine cancellation propagating instead of turning it into a
                // failed result.
                throw e
            } catch (e: Throwable) {
                kotlin.Result.failure(e)
            }

        /** A failed [Result] carrying the message of [error]'s cause. */
        internal fun failure(error: Throwable): Result {
            // Failures from CompletableFuture usually arrive wrapped, so one level is unwrapped.
            val cause = error.cause ?: error
            // The throwable's toString is used when the cause has no message.
            return Result(ok = false, message = cause.message ?: cause.toString())
        }

        /**
         * The buttons for this plan, plus [extra]. Choosing any of them marks the plan as acted on;
         * dismissing it otherwise cancels the plan.
         */
        fun Plan.toJarPlan(
            kind: String,
            title: String,
            detail: String = "",
            extra: List<JarAction> = emptyList(),
        ): JarPlan {
            // This is shared by every button of this plan. The onCancel below reads it.
            var acted = false
            fun action(label: String, primary: Boolean, run: () -> CompletableFuture<Result>) =
                JarAction(label, primary) {
                    // The flag is set before run, so a run that throws still counts as acted on
                    // and is not cancelled again on dismissal.
                    acted = true
                    run()
                }

            val now = action(
                when {
                    // needsReopen takes precedence over restartOnly when picking the label.
                    needsReopen -> translated("oneconfig.page.hotwire.$kind.reopen", "Save and apply")
                    restartOnly -> translated("oneconfig.page.hotwire.$kind.as_planned", "Apply")
                    else -> translated("oneconfig.page.hotwire.$kind.now", "Apply now")
                },
                true,
                this::accept,
            )
            val later = action(
                translated("oneconfig.page.hotwire.$kind.next_start", "Apply at next launch"),
                false,
                this::acceptAtNextStart,
            )
            // When the plan cannot be applied, only the extra actions are offered.
            val actions = when {
                !canApply -> emptyList()
                canWaitForNextStart -> listOf(now, later)
                else -> listOf(now)
            }
            val others = extra.map { other ->
                action(other.label, other.primary) {
                    // An extra action replaces the plan, so the plan is cancelled before the other
                    // action runs.
                    cancel()
                    other.attempt()
                }
            }
            // reopens mirrors needsReopen so skipReason can tell grouped plans apart.
            return JarPlan(title, detail, lines, actions + others, { if (!acted) cancel() }, needsReopen)
        }

        /** Largest icon read, 8 MiB. */
        private const val MAX_ICON_BYTES = 8 * 1024 * 1024

        /** Connect and read timeout for icon downloads. */
        private const val ICON_TIMEOUT_MS = 10_000

        /** Where downloaded icons are kept, deleted when the game exits. */
        val iconDir: Path by lazy {
            Files.createTempDirectory("oneconfig-hotwire").also { it.toFile().deleteOnExit() }
        }

        /** The local copy of the icon at [url], downloaded over https the first time. */
        fun iconFor(url: String): Path {
            // The extension is the text after the last '.', kept only when it is 3 or 4 letters.
            // For example "a.PNG" gives "png", while "a.png?s=64" or a URL without a dot falls
            // back to "png".
            val ext = url.substringAfterLast('.').lowercase().takeIf { it.length in 3..4 && it.all(Char::isLetter) } ?: "png"
            // The same URL always maps to the same file, so a file already present is reused. The
            // length is added to the hash to make clashes between URLs less likely.
            val target = iconDir.resolve(url.hashCode().toUInt().toString(16) + "-${url.length}.$ext")
            if (!Files.exists(target)) {
                val source = URI(url)
                // Anything but https throws IllegalArgumentException before a connection is
                // opened.
                require(source.scheme == "https") { "Icons only load over https." }
                val connection = source.toURL().openConnection()
                connection.connectTimeout = ICON_TIMEOUT_MS
                connection.readTimeout = ICON_TIMEOUT_MS
                // At most MAX_ICON_BYTES are read from the stream.
                val bytes = connection.getInputStream().use { it.readNBytes(MAX_ICON_BYTES) }
                // The temp file is made in the same directory so the move below can be atomic.
                val pending = Files.createTempFile(iconDir, target.fileName.toString(), ".tmp")
                try {
                    Files.write(pending, bytes)
                    // Another call may have written the same icon meanwhile, so the existing file
                    // is replaced. Readers never see a half-written file.
                    Files.move(pending, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                    // The directory's own deleteOnExit only removes it when empty. Files
                    // registered after it are deleted before it at exit.
                    target.toFile().deleteOnExit()
                } finally {
                    // After a successful move this does nothing. After a failure it removes the
                    // partial file.
                    Files.deleteIfExists(pending)
                }
            }
            return target
        }

        /** The file suffix for icon [bytes]: text starting with '<' is SVG, anything else PNG. */
        fun iconSuffix(bytes: ByteArray): String =
            if (String(bytes, 0, bytes.size.coerceAtMost(64), Charsets.UTF_8).trimStart('\ufeff', ' ', '\t', '\r', '\n').startsWith('<')) ".svg" else ".png"
    }
}
