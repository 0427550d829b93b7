/*
 * Exercises the OneConfig shell as a whole: right shift opening the main screen and Escape closing
 * it, the sidebar's groups and the back and forward history, the design kit's host after startup,
 * the command palette's page and mod hits, and the search text reaching mods-page decorators. The
 * UI tests build a ShellController, compose OneConfigInterface for it in an offscreen
 * ImageComposeScene on the AWT event thread, render a few frames with rising timestamps, and then
 * act on and check the controller's navigation, search and palette. Keybinds, decorators and
 * search providers that a test registers are removed again in its finally block.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import com.mojang.blaze3d.platform.InputConstants
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorator
import org.melmevik.oneconfig.api.ui.v1.ModsPageDecorators
import org.melmevik.oneconfig.api.ui.v1.internal.requireSearchBridge
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigPolyHost
import org.melmevik.oneconfig.api.ui.v1.search.SearchDocument
import org.melmevik.oneconfig.api.ui.v1.search.SearchProvider
import org.melmevik.oneconfig.api.ui.v1.search.SearchScope
import org.melmevik.oneconfig.internal.OneConfig
import org.melmevik.oneconfig.api.ui.v1.internal.OneConfigUIBridgeImpl
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.OneConfigInterface
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ProfilesGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ThemesGraph
import org.melmevik.oneconfig.internal.ui.navigation.sidebarSections

class ShellTest {
    /** A game folder of its own that outlives the test: the game and the loader it starts stay current for later tests. */
    private val gameDir: Path = Files.createTempDirectory("game")

    /** Runs the render thread's queued work (the stand-in game's render thread is the AWT event thread). */
    private fun settle() = repeat(3) { SwingUtilities.invokeAndWait {} }

    @Test
    fun `OneConfig's keybind is right shift and opens the main screen, which Escape closes`() {
        FabricLoaderImpl.INSTANCE.load(gameDir, javaClass.classLoader)
        val game = Minecraft(gameDir.toFile())
        // Registered here, and unregistered in finally, so later tests don't find right shift
        // taken.
        KeybindManager.register(OneConfigConfig.oneConfigKeybind)
        try {
            // The keybind takes right shift (its action asks OneConfigUI to open the main screen)
            assertTrue(KeybindManager.keyChanged(344, true))
            // The matching release, so the key is not left down.
            KeybindManager.keyChanged(344, false)
            // Lets the open request queued by the keybind's action run before the test goes on.
            settle()
            // Without a display the screen platform shows a message instead of a Compose screen, so the screen the
            // UI bridge opens is put up directly here, as the platform does with a display.
            val screen = OneConfigUIBridgeImpl().createScreen(null)
            assertTrue(screen is OneConfigUIScreen)
            // Putting the screen up is what marks the config UI as open for the HUD.
            SwingUtilities.invokeAndWait { game.setScreen(screen as OneConfigUIScreen) }
            assertTrue(HudManager.isConfigUiOpen)
            // Escape goes through the screen's own key handler, with no modifier bits (0).
            SwingUtilities.invokeAndWait { (screen as OneConfigUIScreen).handleKeyPressed(InputConstants.KEY_ESCAPE, 0) }
            settle()
            assertNull(game.screen, "Escape brings the game view back")
            assertFalse(HudManager.isConfigUiOpen)
        } finally {
            KeybindManager.unregister(OneConfigConfig.oneConfigKeybind)
            // Clears the screen even when an assertion failed halfway.
            SwingUtilities.invokeAndWait { game.setScreen(null) }
        }
    }

    @Test
    fun `the sidebar lists the built-in pages in their groups, and back and forward walk the history`() {
        val sections = sidebarSections()
        // Three groups in display order; each inner list is one group's entries, top to bottom.
        assertEquals(
            listOf(listOf("Mods", "Profiles", "Keybinds"), listOf("Themes", "Preferences"), listOf("Changelog", "Credits")),
            sections.map { section -> section.entries.map { it.label } },
        )
        assertEquals(listOf("Mods & Options", "Personalization", "OneConfig"), sections.map { it.label })

        // A controller of its own, so navigation starts on the mods page with no history.
        val shell = ShellController()
        // Compose's lifecycle wants the UI (AWT event) thread, as in the game
        fun onUi(block: () -> Unit) = SwingUtilities.invokeAndWait(block)
        lateinit var scene: ImageComposeScene
        onUi { scene = ImageComposeScene(1600, 900, Density(1f)) { OneConfigInterface(1600, 900, shell) } }
        try {
            // Five frames at 0, 20, 40, 60 and 80 ms, before navigation is checked for being
            // ready.
            repeat(5) { frame -> onUi { scene.render(frame * 20_000_000L) } }
            val navigation = shell.navigation
            assertTrue(navigation.isReady)
            assertEquals(ModsGraph, navigation.currentRoute)
            // animate = false so each move is finished by the next render; every render time is
            // later than the one before.
            onUi { navigation.navigate(ProfilesGraph, animate = false); scene.render(200_000_000L) }
            onUi { navigation.navigate(ThemesGraph, animate = false); scene.render(300_000_000L) }
            // History is Mods, Profiles, Themes: back from Themes lands on Profiles and leaves
            // Themes ahead.
            onUi { navigation.back(); scene.render(400_000_000L) }
            assertEquals(ProfilesGraph, navigation.currentRoute)
            assertTrue(navigation.canGoForward())
            // Forward returns to Themes, the newest entry, so nothing is left ahead.
            onUi { navigation.forward(); scene.render(500_000_000L) }
            assertEquals(ThemesGraph, navigation.currentRoute)
            assertFalse(navigation.canGoForward())
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun `once the mod started, the design kit reads its text and theme through OneConfig's host`() {
        // The game is launched only if OneConfig hasn't started yet, so several tests can share
        // one started game.
        if (!OneConfig.isInitialized) Main.launch(gameDir)
        // assertSame: the kit's host must be OneConfig's host object itself.
        assertSame(OneConfigPolyHost, DesignUi.host)
        // the language file's string, not the kit's fallback
        assertEquals("Edit HUD", DesignUi.host.translate("oneconfig.sidebar.edit_hud"))
    }

    @Test
    fun `the command palette finds a page by its title, and its hit opens the page`() {
        val shell = ShellController()
        fun onUi(block: () -> Unit) = SwingUtilities.invokeAndWait(block)
        lateinit var scene: ImageComposeScene
        onUi { scene = ImageComposeScene(1600, 900, Density(1f)) { OneConfigInterface(1600, 900, shell) } }
        try {
            repeat(5) { frame -> onUi { scene.render(frame * 20_000_000L) } }
            // the palette shows over the page (its search runs as the query changes)
            onUi { shell.palette.show(); scene.render(200_000_000L); scene.render(400_000_000L) }
            assertTrue(shell.palette.open)
            // Of the hits for "prof", the first one in the Pages group must be the Profiles page.
            val hit = paletteHits("prof").first { it.group == PaletteGroup.Pages }
            assertEquals("Profiles", hit.title)
            // The hit is handed the shell's navigation and search, through which it opens its
            // page.
            onUi { hit.open(shell.navigation, shell.search); scene.render(600_000_000L) }
            assertEquals(ProfilesGraph, shell.navigation.currentRoute)
            // navigating away closes the palette
            onUi { scene.render(800_000_000L) }
            assertFalse(shell.palette.open)
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun `the search field filters the start page the shell opens on`() {
        val shell = ShellController()
        // Starts at "unset", so an empty string later shows that the decorator ran and read an
        // empty query.
        var query = "unset"
        // a decorator of the mods page reads the page's search text where the page reads it
        val probe = object : ModsPageDecorator() {
            @Composable
            override fun Decorate(content: @Composable () -> Unit) {
                // Read while the mods page composes, so each recomposition records the current
                // search text.
                query = pageSearchQuery()
                content()
            }
        }
        // Registered before the scene is composed, so the page is decorated from its first frame.
        ModsPageDecorators.register(probe)
        fun onUi(block: () -> Unit) = SwingUtilities.invokeAndWait(block)
        lateinit var scene: ImageComposeScene
        onUi { scene = ImageComposeScene(1600, 900, Density(1f)) { OneConfigInterface(1600, 900, shell) } }
        try {
            repeat(5) { frame -> onUi { scene.render(frame * 20_000_000L) } }
            // The shell opens on the mods page with an empty search, which the decorator read.
            assertEquals("", query)
            // update sets the search text, and the next render recomposes the page with it.
            onUi { shell.search.update("exa"); scene.render(200_000_000L) }
            assertEquals("exa", query)
        } finally {
            ModsPageDecorators.unregister(probe)
            onUi { scene.close() }
        }
    }

    @Test
    fun `a mod's search entry is found by the palette and its hit opens the mod's settings`() {
        if (!OneConfig.isInitialized) Main.launch(gameDir)
        val bridge = requireSearchBridge()
        // as the example's provider does: OneConfig's own card, found by a word its text doesn't hold
        val provider = object : SearchProvider {
            override val priority: Int get() = 1
            override fun search(query: String, scopes: Set<SearchScope>): List<SearchDocument> =
                if (query.trim() != "greetings" || SearchScope.MODS !in scopes) emptyList()
                else bridge.documentIds().mapNotNull(bridge::document).filter { SearchScope.MODS in it.scopes && it.metadata.title == "OneConfig" }
        }
        bridge.register(provider)
        val shell = ShellController()
        fun onUi(block: () -> Unit) = SwingUtilities.invokeAndWait(block)
        lateinit var scene: ImageComposeScene
        onUi { scene = ImageComposeScene(1600, 900, Density(1f)) { OneConfigInterface(1600, 900, shell) } }
        try {
            repeat(5) { frame -> onUi { scene.render(frame * 20_000_000L) } }
            // single(): the palette must give exactly one hit, the provider's OneConfig card.
            val hit = paletteHits("greetings").single()
            assertEquals(PaletteGroup.Mods, hit.group)
            onUi { hit.open(shell.navigation, shell.search); scene.render(200_000_000L) }
            // The hit opens OneConfig's own settings, whose route is named by its config file.
            assertEquals(ModConfigRoute("oneconfig.json"), shell.navigation.currentRoute)
        } finally {
            // Unregistered so the provider answers no searches in later tests.
            bridge.unregister(provider)
            onUi { scene.close() }
        }
    }
}
