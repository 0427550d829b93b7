/*
 * Adapts the Hotwire API to the HotwireBridge contract used by the UI, turning API records into
 * bridge types such as ModState, Plan, Download and Result. Most calls delegate directly, and
 * asynchronous ones map their CompletableFuture values through thenApply. A listener registered at
 * construction, and the prompt callbacks, call HotwireBridge.invalidate after state changes.
 * Listing mods also fills an author cache from Fabric metadata.
 */
package org.melmevik.oneconfig.internal.compat

import dev.moon.hotwire.api.ApiStatus
import dev.moon.hotwire.api.ChangePlan
import dev.moon.hotwire.api.ChangeRequest
import dev.moon.hotwire.api.HotwireApi
import dev.moon.hotwire.api.Reason
import dev.moon.hotwire.api.StoreDownload
import dev.moon.hotwire.api.StoreKind
import dev.moon.hotwire.api.StoreQuery
import dev.moon.hotwire.api.SwitchResult
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

internal class HotwireBridgeImpl(private val api: HotwireApi) : HotwireBridge() {

    init {
        // Any change the API reports triggers HotwireBridge.invalidate, and the listener stays
        // registered for the life of api.
        api.addListener { HotwireBridge.invalidate() }
    }

    // Author names per mod id, taken from the Fabric mod metadata
    private val authors = HashMap<String, String>()

    /**
     * The author entry is refreshed only when Fabric has a container for the id. Otherwise the
     * value cached by an earlier call is used, or null if none was stored. Names join as "A, B".
     */
    override fun mods(): List<ModState> = api.mods.map { m ->
        FabricLoader.getInstance().getModContainer(m.id()).ifPresent { container ->
            authors.put(m.id(), container.metadata.authors.joinToString(", ") { it.name })
        }
        ModState(m.id(), m.name(), m.version(), authors[m.id()], m.on(), m.switchable(), m.library(), m.copyOf())
    }

    override fun icon(modId: String): String? {
        // A missing icon returns null before any file is created.
        val bytes = api.findIcon(modId).orElse(null) ?: return null
        // The temp file's suffix comes from iconSuffix applied to the icon bytes, and deleteOnExit
        // removes the file when the JVM exits.
        val file = Files.createTempFile(iconDir, "mod-icon-", iconSuffix(bytes))
        file.toFile().deleteOnExit()
        Files.write(file, bytes)
        return file.toAbsolutePath().toString()
    }

    override fun plan(change: Change): CompletableFuture<Plan> {
        // Each builder call returns a request, so the variable is reassigned. Jars are appended
        // one at a time, and add is applied only when it is non-null.
        var request = ChangeRequest().off(change.off).on(change.on).update(change.update).tag(change.tag)
        change.jars.forEach { request = request.jar(it) }
        if (change.add != null) request = request.add(change.add)
        return api.planChange(request).thenApply(::PlanImpl)
    }

    /**
     * Progress is given only in the BUSY state; every other state yields null.
     */
    override fun progress(): Float? = api.status.takeIf { it.state() == ApiStatus.State.BUSY }?.progress()?.toFloat()

    /**
     * A message is returned only in the UNAVAILABLE state, so null means any other state.
     */
    override fun unavailable(): String? = api.status.takeIf { it.state() == ApiStatus.State.UNAVAILABLE }?.message()

    /**
     * Only downloads whose tag equals the argument are kept. The paused and getting flags are both
     * false for any other state.
     */
    override fun downloads(tag: String): List<Download> = api.storeDownloads
        .filter { it.tag() == tag }
        .map { Download(it.id(), it.name(), it.done(), it.total(), it.over(), it.state() == StoreDownload.State.PAUSED, it.state() == StoreDownload.State.GETTING) }

    override fun pauseDownload(id: Int, paused: Boolean) = if (paused) {
        api.pauseDownload(id)
    } else {
        api.resumeDownload(id)
    }

    override fun stopDownload(id: Int) = api.stopDownload(id)

    override fun openingPrompt(): OpeningPrompt? = api.findOpeningPrompt()?.let { p ->
        OpeningPrompt(p.title, p.lines, p.acceptText, p.openHotwireText, p.waitSeconds, {
            p.accept()
            HotwireBridge.invalidate()
        }, {
            p.acceptAndOpenHotwire()
            HotwireBridge.invalidate()
        })
    }

    override fun downloadsWarning(): OpeningPrompt? = api.findDownloadsWarning()?.let { p ->
        OpeningPrompt(p.title, p.lines, p.acceptText, p.openHotwireText, p.waitSeconds, {
            p.accept()
            HotwireBridge.invalidate()
        }, {
            p.acceptAndOpenHotwire()
            HotwireBridge.invalidate()
        })
    }

    override fun openScreen() = api.openScreen()

    override fun openDownloads() = api.openDownloads()

    override fun storeCategories(): List<StoreCategory> = api.getStoreCategories(StoreKind.MOD).map { c -> StoreCategory(c.name(), c.parts()) }

    override fun searchStore(words: String, category: String, offset: Int): CompletableFuture<StorePage> = api.searchStore(StoreQuery.of(words).withCategory(category).withOffset(offset))
        .thenApply { page -> StorePage(page.mods().map { m -> StoreHit(m.id(), m.name(), m.author(), m.description(), m.downloads(), m.iconUrl().takeIf { it.isNotBlank() }, m.installed(), m.queued()) }, page.total()) }

    override fun saveToDownloads(idOrSlug: String): CompletableFuture<Result> = api.saveToDownloads(StoreQuery.of(""), idOrSlug).thenApply(::result)

    override fun checkUpdates(): CompletableFuture<List<StoreUpdate>> = api.checkUpdates().thenApply { found ->
        check(found.failure().isBlank()) { found.failure() }
        found.updates().map { u -> StoreUpdate(u.id(), u.projectId(), u.name(), u.installedVersion(), u.newVersion()) }
    }

    override val updateCheckOn: Boolean get() = api.isUpdateCheckOn

    override fun updateHotwire(): CompletableFuture<Result> = api.updateHotwire().thenApply(::result)

    override fun writeReport(reason: String): CompletableFuture<Path> = api.writeReport(reason)

    override fun awaitIdle(): CompletableFuture<*> = api.awaitIdle()

    override val onServer: Boolean
        get() = !class_310.method_1551().method_1542()

    /**
     * Every property is read once at construction. restartOnly is true only when the reason is
     * NEEDS_RESTART.
     */
    private class PlanImpl(private val plan: ChangePlan) : Plan {
        override val lines: List<String> = plan.lines
        override val canApply = plan.canApply()
        override val restartOnly = plan.reason == Reason.NEEDS_RESTART
        override val needsReopen = plan.needsReopen()
        override val canWaitForNextStart = plan.canWaitForNextStart()
        override fun accept(): CompletableFuture<Result> = plan.accept().thenApply(::result)
        override fun acceptAtNextStart(): CompletableFuture<Result> = plan.acceptAtNextStart().thenApply(::result)
        override fun cancel() = plan.cancel()
    }

    private companion object {
        /**
         * Kind is a single value, so the needs-reopen and refused flags are never both true. The
         * faults flag is taken from reason, not kind.
         */
        fun result(r: SwitchResult) = Result(
            r.isDone(), r.message(),
            r.kind() == SwitchResult.Kind.NEEDS_REOPEN,
            r.kind() == SwitchResult.Kind.REFUSED,
            r.reason() == Reason.FAULTS,
            r.appliedNow(), r.atNextStart(),
        )
    }
}
