/*
 * Exercises the public UI API against the internals that serve it: page registration, changelog
 * sources, card and option menus, keybinds, screen creation, search providers, the platform
 * bridges and profile archives. Most tests register something in a global registry and remove it
 * again in finally, since the registries are objects that outlive a test. Tests that need the game
 * launch it in a fresh temporary folder first.
 */
package org.melmevik.oneconfig.api.ui.v1

import androidx.compose.runtime.Composable
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.ChatScreen
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.TestConfig
import org.melmevik.oneconfig.api.ui.v1.components.glassAvailable
import org.melmevik.oneconfig.api.ui.v1.internal.feedbackBridge
import org.melmevik.oneconfig.api.ui.v1.internal.playerHeadBridge
import org.melmevik.oneconfig.api.ui.v1.internal.requireSearchBridge
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.TextInputFocus
import org.melmevik.oneconfig.api.ui.v1.menu.ModCardMenuContributors
import org.melmevik.oneconfig.api.ui.v1.menu.OptionMenuContributors
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPage
import org.melmevik.oneconfig.api.ui.v1.page.OneConfigPages
import org.melmevik.oneconfig.api.ui.v1.page.PageGroup
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchMetadata
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope
import org.melmevik.oneconfig.internal.ui.api.ChangelogData
import org.melmevik.oneconfig.internal.ui.screens.exportProfileArchive
import org.melmevik.oneconfig.internal.ui.screens.importProfileArchive
import org.melmevik.oneconfig.internal.ui.screens.loadProfiles
import org.melmevik.oneconfig.internal.ui.search.SearchCorpus

class UiApiTest {
    /**
     * A page with empty content, enough for registry and screen tests; its group defaults to mods
     * and options.
     */
    private class TestPage(id: String, group: PageGroup = PageGroup.MODS_AND_OPTIONS) :
        OneConfigPage(id, PageText.literal(id), "info", group) {
        @Composable
        override fun Content() = Unit
    }

    @Test
    fun aPageIdIsRegisteredOnceAndListedByGroup() {
        val page = TestPage("uitest:page", PageGroup.PERSONALIZATION)
        val first = TestPage("uitest:first")
        OneConfigPages.register(page)
        OneConfigPages.register(first)
        try {
            // A second register of a taken id throws, while registerIfAbsent reports false and
            // keeps the first page.
            assertThrows<IllegalArgumentException> { OneConfigPages.register(TestPage("uitest:page")) }
            assertFalse(OneConfigPages.registerIfAbsent(TestPage("uitest:page")))
            assertSame(page, OneConfigPages.byId("uitest:page"))
            val listed = OneConfigPages.all()
            // all() lists pages by group, so first, in MODS_AND_OPTIONS, comes before page, in
            // PERSONALIZATION, although page was registered first.
            assertTrue(listed.indexOf(first) < listed.indexOf(page))
            // An id without a namespace is refused when the page is constructed, before any
            // registration.
            assertThrows<IllegalArgumentException> { TestPage("no namespace") }
        } finally {
            OneConfigPages.unregister("uitest:page")
            OneConfigPages.unregister("uitest:first")
        }
        // After unregister the id is free again and byId gives null.
        assertEquals(null, OneConfigPages.byId("uitest:page"))
    }

    @Test
    fun theLatestChangelogSourceIsWhatTheChangelogPageShows() {
        val first = object : ChangelogSource() {
            override fun load() = CompletableFuture.completedFuture("## [1.0.0]\n### Added\n- One\n")
        }
        val source = object : ChangelogSource() {
            override fun load() = CompletableFuture.completedFuture("## [2.0.0] - 2026-12-16\n### Fixed\n- A fix\n")
            override fun installedVersion() = "2.0.0+build.7"
        }
        ChangelogSources.register(first)
        ChangelogSources.register(source)
        try {
            // With two sources registered, active() is the one registered last.
            assertSame(source, ChangelogSources.active())
            // ChangelogData only caches a view after a load, so nothing is shown until load has
            // run once.
            assertNull(ChangelogData.cached(source), "a source is loaded before it shows")
            // load parses the markdown into releases; this source has only one release heading.
            val view = runBlocking { ChangelogData.load(ChangelogSources.active()!!) }
            assertEquals(listOf("2.0.0"), view.releases.map { it.version })
            // The source reports 2.0.0+build.7, but the view keeps only the part before the plus,
            // which matches the release heading.
            assertEquals("2.0.0", view.installedVersion)
            assertSame(view, ChangelogData.cached(source))
        } finally {
            ChangelogSources.unregister(source)
            ChangelogSources.unregister(first)
        }
    }

    @Test
    fun cardMenuJoinsContributorsAndSkipsOneThatFails() {
        val hello = MenuAction("Hello", {})
        val bye = MenuAction("Bye", {})
        val contributors = listOf<(String) -> List<org.melmevik.design.ui.components.MenuEntry>>(
            { if (it == "uitest") listOf(hello) else emptyList() },
            { error("broken contributor") },
            { emptyList() },
            { if (it == "uitest") listOf(bye) else emptyList() },
        )
        contributors.forEach(ModCardMenuContributors::register)
        try {
            // The failing contributor is skipped and the empty one adds nothing. The non-empty
            // lists of different contributors are joined with a separator between them, giving
            // hello, separator, bye.
            assertEquals(listOf(hello, MenuSeparator, bye), ModCardMenuContributors.entriesFor("uitest"))
            // For another mod id every contributor gives nothing, so no separator appears either.
            assertTrue(ModCardMenuContributors.entriesFor("other").isEmpty())
        } finally {
            contributors.forEach(ModCardMenuContributors::unregister)
        }
    }

    @Test
    fun optionMenuResetRestoresTheDefault() {
        // A property with value 5; its default comes only from the "default" metadata added next.
        val speed = Properties.simple("speed", "Speed", null, 5)
        speed.addMetadata("default", 3)
        speed.set(7)
        // The first built-in entry is the reset action, enabled here because a default is set.
        val reset = OptionMenuContributors.builtInEntries(speed).first() as MenuAction
        assertTrue(reset.enabled)
        reset.onClick()
        assertEquals(3, speed.get())

        val noDefault = Properties.simple("other", "Other", null, 5)
        // Without "default" metadata the reset entry is still listed, but disabled.
        assertFalse((OptionMenuContributors.builtInEntries(noDefault).first() as MenuAction).enabled)
    }

    @Test
    fun keybindsConflictAndAreMutedWhileTyping() {
        var fired = 0
        // Only a's action counts, and only on key down; each of the three actions returns true.
        val a = OneConfigKeybind(intArrayOf(89), null) { down -> if (down) fired++; true }
        val b = OneConfigKeybind(intArrayOf(89), null) { true }
        val c = OneConfigKeybind(intArrayOf(89), null, 2) { true }
        listOf(a, b, c).forEach(KeybindManager::register)
        try {
            // Only b conflicts with a. a is not its own conflict, and c is left out although it
            // binds the same key, so its extra third argument keeps it from clashing.
            assertEquals(listOf(b), KeybindManager.findConflicts(a))
            val token = Any()
            // While the token holds text-input focus, the press and release below do not fire a,
            // so fired stays 0.
            TextInputFocus.acquire(token)
            KeybindManager.keyChanged(89, true)
            KeybindManager.keyChanged(89, false)
            assertEquals(0, fired)
            TextInputFocus.release(token)
            // Once the same token is released, a full press fires a once, on the down edge.
            KeybindManager.keyChanged(89, true)
            KeybindManager.keyChanged(89, false)
            assertEquals(1, fired)
        } finally {
            listOf(a, b, c).forEach(KeybindManager::unregister)
        }
    }

    @Test
    fun createScreenMakesTheMainScreenForAPageOrAnUnknownId() {
        Main.launch(Files.createTempDirectory("game"))
        val page = TestPage("uitest:open")
        OneConfigPages.register(page)
        try {
            // createScreen gives the main OneConfig screen both for a registered page id and for
            // an unknown one. isOneConfigScreen tells it apart from a game screen such as chat.
            assertTrue(OneConfigUI.isOneConfigScreen(OneConfigUI.createScreen(page.id)))
            assertTrue(OneConfigUI.isOneConfigScreen(OneConfigUI.createScreen("uitest:unknown")))
            assertFalse(OneConfigUI.isOneConfigScreen(ChatScreen("")))
        } finally {
            OneConfigPages.unregister(page.id)
        }
    }

    @Test
    fun aModsSearchProviderAnswersTheShellsSearch() {
        val document = SearchDocument("uitest:doc", setOf(SearchScope.MODS), SearchMetadata(title = "Test document"))
        val provider = object : SearchProvider {
            override val priority: Int get() = 1
            // Matches when the query is a substring of the lowercase title, and only in the MODS
            // scope.
            override fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument> =
                if (SearchScope.MODS in scopes && "test document".contains(query)) listOf(document) else emptyList()
        }
        // The shell searches with its own internal scope type; its Mods scope reaches the
        // provider's MODS, and its Huds scope finds nothing.
        val mods = setOf(org.melmevik.oneconfig.internal.ui.search.SearchScope.Mods)
        val bridge = requireSearchBridge()
        bridge.register(provider)
        try {
            // The shell's result keeps the document's id and title and carries the API document
            // itself as payload.
            val found = SearchCorpus.search("document", mods).single()
            assertEquals("uitest:doc", found.id)
            assertEquals("Test document", found.metadata.title)
            assertSame(document, found.payload)
            assertTrue(SearchCorpus.search("document", setOf(org.melmevik.oneconfig.internal.ui.search.SearchScope.Huds)).isEmpty())
        } finally {
            // unregister returns true for a provider it held; after that the shell no longer finds
            // the document.
            assertTrue(bridge.unregister(provider))
        }
        assertTrue(SearchCorpus.search("document", mods).none { it.id == "uitest:doc" })
    }

    @Test
    fun theGlassFeedbackAndPlayerHeadBridgesAnswerFromTheProgram() {
        Main.launch(Files.createTempDirectory("game"))
        assertTrue(glassAvailable)
        assertTrue(feedbackBridge() != null)
        val heads = playerHeadBridge()!!
        assertEquals(Minecraft.getInstance().user.name, heads.localPlayerName())
        val stranger = UUID.randomUUID()
        // A random UUID has no known skin, so both the texture and the layers come back null.
        assertNull(heads.skinTexture(stranger))
        assertNull(heads.skinLayers(stranger))
    }

    @Test
    fun anExportedOrClonedProfileHoldsItsFilesAndAnArchiveReachingOutsideIsRefused() {
        // The value is unused: reading it runs TestConfig's setup before ConfigManager is used.
        TestConfig.configDir
        val archives = Files.createTempDirectory("archives")
        try {
            ConfigManager.createProfile("Pack")
            Files.writeString(ConfigManager.profileFolder("Pack").resolve("example.json"), "{}")
            val exported = archives.resolve("Pack.zip")
            exportProfileArchive("Pack", exported)
            // Importing under a name already taken gives the next free one, "Pack (2)". The
            // imported profile is not made the active one.
            importProfileArchive(exported)
            assertEquals("{}", Files.readString(ConfigManager.profileFolder("Pack (2)").resolve("example.json")))
            assertTrue(loadProfiles().any { it.id == "Pack (2)" && !it.active })
            // cloneProfile copies a profile's files under a new name.
            ConfigManager.cloneProfile("Pack", "Pack copy")
            assertEquals("{}", Files.readString(ConfigManager.profileFolder("Pack copy").resolve("example.json")))

            val evil = archives.resolve("Evil.zip")
            // An archive whose only entry climbs out with "../" is refused with
            // IllegalArgumentException. No profile named after that archive is left behind.
            ZipOutputStream(Files.newOutputStream(evil)).use { zip ->
                zip.putNextEntry(ZipEntry("../evil.json"))
                zip.closeEntry()
            }
            assertThrows<IllegalArgumentException> { importProfileArchive(evil) }
            assertFalse("Evil" in ConfigManager.profiles())
        } finally {
            // Every profile whose name starts with Pack, imports and copies included, is removed
            // so later runs start clean.
            ConfigManager.profiles().filter { it.startsWith("Pack") }.forEach(ConfigManager::deleteProfile)
        }
    }
}
