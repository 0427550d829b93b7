/*
 * Adapts the Hotwire API to the UI's HotwireBridge by forwarding each call to HotwireApi and
 * converting what comes back into the bridge's own value types. Asynchronous calls stay
 * asynchronous: their futures are mapped with thenApply, so conversion runs once Hotwire
 * completes. State shared across calls is the authors cache filled by mods, plus
 * HotwireBridge.invalidate, which is triggered by Hotwire's change listener and by accepting a
 * prompt. Icons reach the view as temporary files rather than bytes.
 */
package org.melmevik.oneconfig.internal.compat

import androidx.compose.runtime.internal.StabilityInferred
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
import net.minecraft.client.Minecraft
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

/**
 * [HotwireBridge] backed by the Hotwire API.
 */
internal class HotwireBridgeImpl(private val api: HotwireApi) : HotwireBridge() {

    /**
     * The listener only calls the static invalidate, so it does not depend on the authors map
     * declared further down still being uninitialised here.
     */
    init {
        // Any change reported by Hotwire makes the bridge's shown state stale.
        api.addListener { HotwireBridge.invalidate() }
    }

    /**
     * For each mod, the authors entry is refreshed only when Fabric knows a container for that id;
     * otherwise an earlier cached value, or null, is used. Two authors named A and B become "A,
     * B".
     */
    override fun mods(): List<ModState> = api.getMods().map {
        // Authors come from the Fabric mod metadata and are cached by mod id.
        FabricLoader.getInstance().getModContainer(it.id()).ifPresent { mod ->
            authors[it.id()] = mod.metadata.authors.joinToString(", ") { a -> a.name }
        }
        ModState(it.id(), it.name(), it.version(), authors[it.id()], it.on(), it.switchable(), it.library(), it.copyOf())
    }

    // Writes the icon bytes to a temporary file so the view can load it by path.
    override fun icon(modId: String): String? {
        // An absent Optional becomes null, so no temporary file is created for mods without an
        // icon.
        val bytes = api.findIcon(modId).orElse(null) ?: return null
        // Each call creates a new file, with a suffix picked by iconSuffix from the bytes. Files
        // are only removed when the JVM exits, via deleteOnExit.
        val file = Files.createTempFile(iconDir, "mod-icon-", iconSuffix(bytes))
        file.toFile().deleteOnExit()
        Files.write(file, bytes)
        return file.toAbsolutePath().toString()
    }

    /** Authors per mod id, filled in by [mods]. */
    private val authors = HashMap<String, String>()

    // The whole change is handed to Hotwire as one request.
    override fun plan(change: Change): CompletableFuture<Plan> {
        // The result of every builder call is kept in request, so each option applied is carried
        // into the next step.
        var request = ChangeRequest().off(change.off).on(change.on).update(change.update).tag(change.tag)
        // Jars are added one at a time; add is applied only when it is non-null.
        for (each in change.jars) request = request.jar(each)
        change.add?.let { request = request.add(it) }
        // The explicit Plan type argument makes the future a CompletableFuture<Plan> rather than
        // one of PlanImpl, which the override's return type needs because futures are invariant.
        return api.planChange(request).thenApply<Plan> { planned -> PlanImpl(planned) }
    }

    // Only reported while Hotwire is busy.
    override fun progress(): Float? =
        api.getStatus().takeIf { it.state() == ApiStatus.State.BUSY }?.progress()?.toFloat()

    // The raw message, only while Hotwire is unavailable.
    override fun unavailable(): String? =
        api.getStatus().takeIf { it.state() == ApiStatus.State.UNAVAILABLE }?.message()

    /**
     * Only downloads whose tag equals the given one are kept. The paused and getting flags are
     * both false for any other download state.
     */
    override fun downloads(tag: String): List<Download> = api.getStoreDownloads()
        .filter { it.tag() == tag }.map {
            Download(it.id(), it.name(), it.done(), it.total(), it.over(),
                it.state() == StoreDownload.State.PAUSED, it.state() == StoreDownload.State.GETTING)
        }

    override fun pauseDownload(id: Int, paused: Boolean) {
        // A single flag picks between pausing and resuming the same download id.
        if (paused) api.pauseDownload(id) else api.resumeDownload(id)
    }

    override fun stopDownload(id: Int) = api.stopDownload(id)

    override fun openingPrompt(): OpeningPrompt? = api.findOpeningPrompt()?.let(::prompt)

    override fun downloadsWarning(): OpeningPrompt? = api.findDownloadsWarning()?.let(::prompt)

    /**
     * Both callbacks invalidate the bridge after Hotwire acts, so the shown prompt state is
     * refreshed once it has been answered.
     */
    private fun prompt(prompt: dev.moon.hotwire.api.OpeningPrompt): HotwireBridge.OpeningPrompt = HotwireBridge.OpeningPrompt(
        prompt.title,
        prompt.lines,
        prompt.acceptText,
        prompt.openHotwireText,
        prompt.waitSeconds,
        { prompt.accept(); HotwireBridge.invalidate() },
        { prompt.acceptAndOpenHotwire(); HotwireBridge.invalidate() },
    )

    override fun openScreen() = api.openScreen()

    override fun openDownloads() = api.openDownloads()

    override fun storeCategories(): List<StoreCategory> =
        api.getStoreCategories(StoreKind.MOD).map { StoreCategory(it.name(), it.parts()) }

    // A blank icon URL is passed on as no icon.
    override fun searchStore(words: String, category: String, offset: Int): CompletableFuture<StorePage> =
        api.searchStore(StoreQuery.of(words).withCategory(category).withOffset(offset)).thenApply { searched ->
            StorePage(searched.mods().map {
                StoreHit(it.id(), it.name(), it.author(), it.description(), it.downloads(),
                    it.iconUrl().takeUnless(String::isBlank), it.installed(), it.queued())
            }, searched.total())
        }

    override fun saveToDownloads(idOrSlug: String): CompletableFuture<Result> =
        api.saveToDownloads(StoreQuery.of(""), idOrSlug).thenApply(::result)

    override fun checkUpdates(): CompletableFuture<List<StoreUpdate>> =
        api.checkUpdates().thenApply { checked ->
            val failure = checked.failure()
            // A non-blank failure makes the returned future complete exceptionally instead of
            // yielding an empty update list.
            if (!failure.isBlank())
                throw IllegalStateException(failure.toString())
            checked.updates().map {
                StoreUpdate(it.id(), it.projectId(), it.name(), it.installedVersion(), it.newVersion())
            }
        }

    override val updateCheckOn: Boolean
        get() = api.isUpdateCheckOn()

    override fun updateHotwire(): CompletableFuture<Result> = api.updateHotwire().thenApply(::result)

    override fun writeReport(reason: String): CompletableFuture<Path> = api.writeReport(reason)

    override fun awaitIdle(): CompletableFuture<*> = api.awaitIdle()

    // Anything but the integrated server counts as playing on a server.
    override val onServer: Boolean
        get() = !Minecraft.getInstance().isLocalServer()

    /**
     * Each property is read once at construction, so it is a snapshot of the plan; accept,
     * acceptAtNextStart and cancel still go to the live ChangePlan. restartOnly is true only for
     * the NEEDS_RESTART reason.
     */
    private class PlanImpl(private val plan: ChangePlan) : Plan {
        override val lines: List<String> = plan.lines
        override val canApply: Boolean = plan.canApply()
        override val restartOnly: Boolean = plan.reason == Reason.NEEDS_RESTART
        override val needsReopen: Boolean = plan.needsReopen()
        override val canWaitForNextStart: Boolean = plan.canWaitForNextStart()
        override fun accept(): CompletableFuture<Result> = plan.accept().thenApply(::result)
        override fun acceptAtNextStart(): CompletableFuture<Result> = plan.acceptAtNextStart().thenApply(::result)
        override fun cancel() = plan.cancel()
    }

    /**
     * In result, ok comes from isDone, needsReopen and refused from the result kind, and faults
     * from the reason, so a result can be ok and still carry a kind or reason flag.
     */
    private companion object {
        /** Maps a Hotwire switch result onto the bridge's result. */
        fun result(result: SwitchResult): Result = Result(
            ok = result.isDone(),
            message = result.message(),
            needsReopen = result.kind() == SwitchResult.Kind.NEEDS_REOPEN,
            refused = result.kind() == SwitchResult.Kind.REFUSED,
            faults = result.reason() == Reason.FAULTS,
            appliedNow = result.appliedNow(),
            atNextStart = result.atNextStart(),
        )
    }
}
