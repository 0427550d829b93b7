/*
 * Checks how the mod ties into the game after one launch shared by every test. It covers
 * translations, tick events, the mixin config, compat toggles, config entrypoints, the pause-menu
 * button and the off-screen warm-up of the main screen. Screen changes and clicks run through
 * SwingUtilities.invokeAndWait, which blocks until they are done, so each assertion sees their
 * result.
 */
package org.melmevik.oneconfig.internal

import java.nio.file.Files
import net.kyori.adventure.text.Component
import javax.swing.SwingUtilities
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.components.SpriteIconButton
import net.minecraft.client.gui.screens.PauseScreen
import net.minecraft.client.main.Main
import org.melmevik.compose.minecraft.screen.ComposeSupport
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.event.v1.events.TickEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.compat.CompatLoader
import org.melmevik.oneconfig.internal.compat.ConfigEntrypoints
import org.melmevik.oneconfig.internal.mixin.ToggleMixinPlugin
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.compose.impls.WarmScene

class GlueTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // Launches only once per JVM; another test class may already have started the game.
            if (!OneConfig.isInitialized) Main.launch(Files.createTempDirectory("game"))
        }
    }

    @Test
    fun `the language service translates OneConfig's keys and the game's, and leaves unknown keys`() {
        val i18n = Platform.i18n()
        assertEquals("OneConfig", i18n.translateString("oneconfig.pause_menu.open"))
        assertEquals("en_us", i18n.translateString("language.code"))
        // Arguments are formatted into the translated string; here 3 fills the entry label.
        assertEquals("Entry 3", i18n.translateString("oneconfig.list.entry", 3))
        // An unknown key comes back as it is rather than failing.
        assertEquals("no.such.key", i18n.translateString("no.such.key"))
        val text = Component.text("Open ").append(Component.translatable("oneconfig.pause_menu.open"))
        // resolveComponent flattens an Adventure component into plain text, translating its
        // translatable children.
        assertEquals("Open OneConfig", Platform.compatibility().resolveComponent(text))
    }

    @Test
    fun `each game tick reaches the tick handlers until one asks to be removed`() {
        var ticks = 0
        // The handler counts each tick and asks to be removed when it returns true, which happens
        // on the second call. The third tick no longer reaches it, so ticks stays 2.
        EventHandler.ofRemoving(TickEvent.End::class.java) { ++ticks == 2 }.register()
        repeat(3) { Minecraft.getInstance().tick() }
        assertEquals(2, ticks)
    }

    @Test
    fun `every mixin the config names, and every toggle mixin its plugin adds, is a built class`() {
        val config = JsonParser.parseString(javaClass.getResource("/oneconfig.mixins.json")!!.readText()).asJsonObject
        val pkg = config["package"].asString
        // The plugin class is named in the config and built by reflection with its no-argument
        // constructor.
        val plugin = Class.forName(config["plugin"].asString).getDeclaredConstructor().newInstance() as ToggleMixinPlugin
        // The names to check are the config's client mixins plus the ones the plugin adds at run
        // time.
        val named = config["client"].asJsonArray.map { it.asString } + plugin.getMixins()
        assertTrue(plugin.getMixins().contains("compat.toggle.Mixin_Toggle_Bobby"), plugin.getMixins().toString())
        // Class.forName with initialize set to false only loads each class under the config's
        // package. It throws ClassNotFoundException for a class that was not built, without
        // running any mixin code.
        for (mixin in named) Class.forName("$pkg.$mixin", false, javaClass.classLoader)
    }

    @Test
    fun `a loaded mod that a toggle mixin hooks gets a compat toggle, on its card`() {
        assertNotNull(ModToggles.toggleFor("bobby"))
        // The same toggle object is reached through ModToggles and through bobby's card in the
        // registry.
        assertSame(ModToggles.toggleFor("bobby"), ConfigRegistry.findById("bobby")?.toggle)
    }

    @Test
    fun `a mod whose config entrypoint registered its configs has the extraction of its original config skipped`() {
        // testmod registered its configs through its entrypoint, so it is listed in
        // nativeLoadedConfigs.
        assertTrue("testmod" in CompatLoader.nativeLoadedConfigs)
        assertTrue(CompatLoader.queuedCompatsRan)
        var extracted = false
        // skipExtraction returns true for a mod with native configs and false for bobby. Neither
        // call runs the block here, which the assertFalse below confirms.
        assertTrue(ConfigEntrypoints.skipExtraction("testmod", "test extractor") { extracted = true })
        assertFalse(ConfigEntrypoints.skipExtraction("bobby", "test extractor") { extracted = true })
        assertFalse(extracted)
    }

    @Test
    fun `the pause menu gets OneConfig's button just left of the options button, and it opens the main screen`() {
        val pause = PauseScreen(true)
        SwingUtilities.invokeAndWait { Minecraft.getInstance().setScreen(pause) }
        val widgets = Screens.getWidgets(pause)
        val button = widgets.filterIsInstance<SpriteIconButton>().single()
        val options = widgets.single { it.message.string == "Options..." }
        assertEquals("OneConfig", button.message.string)
        // The icon button stands 24 px left of the options button's x, on the same row.
        assertEquals(options.x - 24, button.x)
        assertEquals(options.y, button.y)
        // The button opens the main screen through the screen platform, which without a display (as here) tells so in
        // the chat instead of opening a Compose screen
        val chat = Minecraft.getInstance().gui.chat.messages()
        // Only messages added after the click are counted, so earlier chat lines are skipped by
        // size.
        val before = chat.size
        SwingUtilities.invokeAndWait { button.mouseClicked(button.x + 1.0, button.y + 1.0, 0) }
        // The one new chat line is the reason ComposeSupport gives for Compose being unavailable.
        assertEquals(ComposeSupport.unavailableReason(), chat.drop(before).single().string)
        // Clearing the screen keeps the pause screen from carrying over into later tests.
        SwingUtilities.invokeAndWait { Minecraft.getInstance().setScreen(null) }
    }

    @Test
    fun `the warm-up composes the main screen off screen, frame after frame`() {
        lateinit var warm: WarmScene
        SwingUtilities.invokeAndWait {
            // WarmScene is built, run for three frames and closed on the Swing thread; close runs
            // even if a frame throws.
            warm = WarmScene(1280, 720, 1f, 1f)
            try {
                repeat(3) { warm.frame() }
            } finally {
                warm.close()
            }
        }
        // frames counts the frames composed, one for each call to frame().
        assertEquals(3, warm.frames)
    }
}
