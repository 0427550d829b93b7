package org.melmevik.oneconfig.internal.ui.screens

import com.sun.net.httpserver.HttpServer
import dev.moon.hotwire.api.HotwireApi
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import modrinth.standin.ModrinthServer
import net.fabricmc.loader.impl.FabricLoaderImpl
import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.melmevik.design.ui.internal.components.canRenderIcon
import org.melmevik.oneconfig.internal.compat.HotwireBridgeImpl
import org.melmevik.oneconfig.internal.ui.api.ChangeKind
import org.melmevik.oneconfig.internal.ui.api.ChangelogData
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.api.ModrinthChangelogs
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

/** The changelog and Hotwire pages' jobs, against the Modrinth stand-in (stubs/modrinth) on a free port. */
class HotwireChangelogTest {
    companion object {
        private lateinit var server: HttpServer
        private lateinit var tls: HttpServer

        @JvmStatic
        @BeforeAll
        fun startStore() {
            // This is a relative path, so the tests expect to run from a folder that has stubs/
            // beside it.
            val data = Path.of("..", "stubs", "modrinth")
            // Index 0 is the server whose port becomes the API base, and index 1 is the other one;
            // the tests read ports back from the servers' addresses, so they never assume a fixed
            // port.
            val servers = ModrinthServer.start(0, 0, data.resolve("localhost.p12"), data, 8L * 1024 * 1024)
            server = servers[0]
            tls = servers[1]
            System.setProperty("modrinth.api", "http://localhost:${server.address.port}")
            // as the start does: the stand-in's certificate is trusted
            System.setProperty("javax.net.ssl.trustStore", data.resolve("localhost.p12").toString())
            // Only the API base is cleared in stopStore, so these two trust properties stay set
            // for the rest of the JVM.
            System.setProperty("javax.net.ssl.trustStorePassword", "standin")
        }

        @JvmStatic
        @AfterAll
        fun stopStore() {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            server.stop(0)
            tls.stop(0)
            System.clearProperty("modrinth.api")
        }

        /** One game folder for the class: the Hotwire stand-in keeps the first one it is made with. */
        private val game: Path by lazy {
            // The folder is loaded once, when a test first reads game.
            Files.createTempDirectory("game").also { FabricLoaderImpl.INSTANCE.load(it, HotwireChangelogTest::class.java.classLoader) }
        }

        /**
         * Polls every 20 ms and throws IllegalStateException("timed out") once 20 seconds pass
         * without the condition holding.
         */
        private fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }

        /**
         * Walks the tree depth first, descending into each child before moving on to its sibling,
         * so nested links come out in reading order.
         */
        private fun links(node: Node): List<String> = buildList {
            var child = node.firstChild
            while (child != null) {
                if (child is Link) add(child.destination)
                addAll(links(child))
                child = child.next
            }
        }
    }

    @Test
    fun `the bundled changelog lists its releases and a Modrinth version link opens its changelog`() {
        val releases = ChangelogData.releases
        // Releases are listed newest first.
        assertEquals(listOf("1.0.0", "0.9.0"), releases.map { it.version })
        val first = releases.first()
        assertEquals("2026-10-02", first.date)
        assertEquals(listOf(ChangeKind.ADDED, ChangeKind.CHANGED, ChangeKind.FIXED), first.groups.map { it.kind })
        val added = first.groups.first().entries
        // An entry written with an "API: " prefix is flagged for developers, and the prefix is
        // removed from its text.
        assertTrue(added.last().forDevelopers, "an \"API: \" entry is for developers")
        assertFalse(added.last().text.startsWith("API: "))
        // The single CHANGED entry holds one nested child entry.
        assertEquals(1, first.groups[1].entries.single().children.size)

        // The last FIXED entry's paragraph carries two links: a versioned one first, then a
        // "latest" one.
        val link = links(first.groups.last().entries.last().paragraph!!)
        val version = ModrinthChangelogs.parseLink(link[0])!!
        assertNull(ModrinthChangelogs.parseLink(link[1]), "a \"latest\" link names no version")

        val changelog = runBlocking { ModrinthChangelogs.load(version) }!!
        assertEquals("OneConfig 1.0.0", changelog.title)
        // the heading restating the version is dropped
        assertInstanceOf(Paragraph::class.java, changelog.document.firstChild)
        // The last node is not a heading either.
        assertTrue(changelog.document.lastChild !is Heading)

        // a version the store doesn't have fails, and an empty changelog parses to an empty document
        val missing = ModrinthChangelogs.parseLink("https://modrinth.com/mod/oneconfig/version/0.8.0")!!
        assertNull(runBlocking { ModrinthChangelogs.load(missing) })
        val empty = ModrinthChangelogs.parseLink("https://modrinth.com/mod/oneconfig/version/0.9.0")!!
        // The 0.9.0 version exists but its changelog is empty, so load gives a non-null changelog
        // whose document has no children.
        assertNull(runBlocking { ModrinthChangelogs.load(empty) }!!.document.firstChild)
    }

    @Test
    fun `Hotwire lists the mods, adds one from the store, updates, switches off and watches a download`() {
        val mods = game.resolve("mods")
        val bridge: HotwireBridge = HotwireBridgeImpl(HotwireApi.getInstance())
        Files.copy(java.net.URI("http://localhost:${server.address.port}/files/cloud-tweaks/0.9.0.jar").toURL().openStream(), mods.resolve("cloud-tweaks-0.9.0.jar"))
        // OneConfig itself is listed but cannot be switched.
        assertTrue(bridge.mods().any { it.id == "oneconfig" && !it.switchable })
        assertTrue(bridge.mods().single { it.id == "cloud-tweaks" }.let { it.on && it.switchable && it.version == "0.9.0" })

        // add a mod through a store search, watching its download
        val hit = bridge.searchStore("minimap", "", 0).get().hits.single()
        assertEquals("Lumen Minimap", hit.title)
        // its store icon loads (over https, as iconFor asks)
        val icon = HotwireBridge.iconFor(hit.iconUrl!!)
        assertEquals("PNG", String(Files.readAllBytes(icon), 1, 3, Charsets.US_ASCII))
        // The tag links storePlan with downloadProgress and downloads, so progress can be read for
        // this one plan.
        val tag = HotwireBridge.newTag()
        val planning = bridge.storePlan(hit, tag)
        var watched: HotwireBridge.DownloadProgress? = null
        // Busy-waits on the plan future; the elvis stops polling once a progress value has been
        // seen, so the first non-null value is kept.
        while (!planning.isDone) watched = watched ?: bridge.downloadProgress(tag)
        assertNotNull(watched, "the download shows while the plan is made")
        val plan = planning.get()
        assertEquals(listOf("Add Lumen Minimap 2.2.0."), plan.lines)
        assertEquals(listOf("Apply now", "Apply at next launch", "Save to Downloads"), plan.actions.map { it.label })
        // Once planning is done, the tag has exactly one download marked over.
        assertNotNull(bridge.downloads(tag).singleOrNull { it.over })
        val added = plan.actions.first { it.primary }.attempt().get()
        assertTrue(added.ok, bridge.describe(added))
        assertTrue(Files.exists(mods.resolve("lumen-minimap-2.2.0.jar")))

        // the page's update check finds the newer Cloud Tweaks; its review, accepted, replaces the jar
        HotwireBridge.instance = bridge
        try {
            HotwireUpdates.check()
            // check returns at once; found is filled in with a Result later.
            waitFor { HotwireUpdates.found != null }
            val updates = HotwireUpdates.found!!.getOrThrow()
            // Each update is formatted as "id installed new" to compare against a single expected
            // line.
            assertEquals(listOf("cloud-tweaks 0.9.0 1.0.0"), updates.map { "${it.modId} ${it.installedVersion} ${it.newVersion}" })
            HotwireUpdates.reviewUpdates(updates) { }
            waitFor { HotwireUpdates.review != null }
            // Each entry in review.plans pairs an item with the Result of its plan, and .second is
            // that Result.
            assertEquals(listOf("Update Cloud Tweaks from 0.9.0 to 1.0.0."), HotwireUpdates.review!!.plans.single().second.getOrThrow().lines)
            HotwireUpdates.acceptReview()
            // Acceptance also finishes asynchronously, so the test waits until the listed version
            // changes.
            waitFor { bridge.mods().firstOrNull { it.id == "cloud-tweaks" }?.version == "1.0.0" }
        } finally {
            HotwireBridge.instance = null
        }

        // switching a mod off renames its jar
        val off = bridge.plan(HotwireBridge.Change(off = listOf("lumen-minimap"))).get()
        assertEquals(listOf("Turn off Lumen Minimap."), off.lines)
        assertTrue(off.accept().get().ok)
        assertFalse(bridge.mods().single { it.id == "lumen-minimap" }.on)
        // Switching off keeps the jar's name and adds a ".disabled" suffix.
        assertTrue(Files.exists(mods.resolve("lumen-minimap-2.2.0.jar.disabled")))

        // a mod that isn't there can't be switched
        assertFalse(bridge.plan(HotwireBridge.Change(on = listOf("nope"))).get().canApply)
    }

    @Test
    fun `a switch shows at once, off and on, and a mod added at next launch is not offered again`() {
        val mods = game.resolve("mods")
        val bridge: HotwireBridge = HotwireBridgeImpl(HotwireApi.getInstance())
        val hit = bridge.searchStore("quick stack", "", 0).get().hits.single()
        // Picks the deferred action by its label instead of the primary one.
        val later = bridge.storePlan(hit, HotwireBridge.newTag()).get().actions.single { it.label == "Apply at next launch" }
        assertTrue(later.attempt().get().ok)
        // Once the mod is queued for next launch, a new search flags the hit as queued.
        assertTrue(bridge.searchStore("quick stack", "", 0).get().hits.single().queued, "the Modrinth tab leaves it out")

        // as the next start does: its jar is in mods/; the page reads the mods again on each switch
        Files.copy(java.net.URI("http://localhost:${server.address.port}/files/quick-stack/1.0.3.jar").toURL().openStream(), mods.resolve("quick-stack-1.0.3.jar"))
        // Turns the mod off, then back on, checking after each step.
        for (on in listOf(false, true)) {
            // The revision is read before the change, and it must grow after each accepted plan.
            val shown = HotwireBridge.revision
            val change = if (on) HotwireBridge.Change(on = listOf("quick-stack")) else HotwireBridge.Change(off = listOf("quick-stack"))
            assertTrue(bridge.plan(change).get().accept().get().ok)
            assertTrue(HotwireBridge.revision > shown)
            assertEquals(on, bridge.mods().single { it.id == "quick-stack" }.on)
        }
    }

    @Test
    fun `the icons the pages ask for are there`() {
        // the grid/list switch, the link buttons, a tile without its own icon, the HUD editor's rows and tour
        for (name in listOf("grid", "list", "external-link", "default_mod", "align", "move", "qol")) assertTrue(canRenderIcon(name), name)
    }

    /**
     * Stub plan with fixed flags whose accept completes immediately with a successful Result;
     * cancelled counts calls to cancel.
     */
    private class Planned(
        override val canApply: Boolean,
        override val needsReopen: Boolean,
        override val canWaitForNextStart: Boolean,
    ) : HotwireBridge.Plan {
        var cancelled = 0
        override val lines = listOf("line")
        override val restartOnly = false
        override fun accept() = java.util.concurrent.CompletableFuture.completedFuture(HotwireBridge.Result(true, ""))
        /**
         * Accepting for the next start simply delegates to accept.
         */
        override fun acceptAtNextStart() = accept()
        override fun cancel() { cancelled++ }
    }

    @Test
    fun `a plan offers the buttons it can be carried out with, and dismissing it unused cancels it`() {
        // Brings the companion's toJarPlan and skipReason into scope, since the test calls them
        // unqualified.
        with(HotwireBridge.Companion) {
            val blocked = Planned(canApply = false, needsReopen = false, canWaitForNextStart = true)
            // A plan that cannot apply gets no buttons, even though it allows waiting for the next
            // start.
            assertTrue(blocked.toJarPlan("change", "x").actions.isEmpty())

            val reopening = Planned(canApply = true, needsReopen = true, canWaitForNextStart = false)
            val plan = reopening.toJarPlan("change", "x")
            // A plan that needs a reopen offers only "Save and apply", and never a next-launch
            // button.
            assertEquals(listOf("Save and apply"), plan.actions.map { it.label })
            assertTrue(plan.reopens)
            // Inside a batch, a reopening plan gets a skip reason; on its own (alone = true) it
            // gets none.
            assertEquals("It has to save and reopen your world, so update it on its own.", skipReason(Result.success(plan)))
            assertNull(skipReason(Result.success(plan), alone = true))
            // Dismissing the plan without acting on it calls cancel exactly once.
            plan.onCancel()
            assertEquals(1, reopening.cancelled)

            val used = Planned(canApply = true, needsReopen = false, canWaitForNextStart = true)
            val chosen = used.toJarPlan("change", "x")
            assertEquals(listOf("Apply now", "Apply at next launch"), chosen.actions.map { it.label })
            // The next-launch button runs acceptAtNextStart, which makes the plan count as used.
            assertTrue(chosen.actions[1].attempt().get().ok)
            chosen.onCancel()
            assertEquals(0, used.cancelled, "a plan acted on is not cancelled when dismissed")
        }
    }

    @Test
    fun `picking a tile toggles it, and no more than the limit are picked`() {
        val picked = mutableSetOf("a", "b")
        // pick returns true when it changes the set; picking "a", which is already present,
        // removes it.
        assertTrue(picked.pick("a", 2))
        assertEquals(setOf("b"), picked)
        assertTrue(picked.pick("c", 2))
        // With two already picked and a limit of 2, adding is refused and the set stays unchanged.
        assertFalse(picked.pick("d", 2), "a third pick is refused")
        assertEquals(setOf("b", "c"), picked)
    }
}
