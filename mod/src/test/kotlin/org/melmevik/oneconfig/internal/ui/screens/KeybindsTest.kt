/*
 * Tests the keybinds page and the key handling behind it. Some tests check how mod keybinds and
 * the game's own key mappings are grouped, searched, flagged as conflicting and placed on a
 * keyboard map, and draw the Compose page into an offscreen ImageComposeScene. Others check that a
 * game key set from the page is written to options.txt and copied into the active profile, that
 * profiles carry their own controls and switch by keybind, and that the palette key reaches an
 * open screen. The rest cover modifier matching and the game mappings that mirror config keybinds.
 * Each config-driven test reads TestConfig.configDir first and then constructs its Config before
 * ConfigManager.initialize(), which puts the config's keybinds into the collected groups. Tests
 * that change the game, profiles or global keybinds undo those changes in finally blocks.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.unit.Density
import java.nio.file.Files
import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.Minecraft
import net.minecraft.client.Options
import javax.swing.SwingUtilities
import net.minecraft.client.gui.screens.PauseScreen
import org.junit.jupiter.api.Assertions.assertFalse
import org.melmevik.oneconfig.api.ui.v1.internal.OneConfigUIBridgeImpl
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen
import org.melmevik.oneconfig.internal.ui.keybind.ProfileKeybinds
import org.melmevik.oneconfig.internal.ui.components.settings.writeKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl
import org.melmevik.oneconfig.internal.ui.shell.ShellController
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.TestConfig
import org.melmevik.oneconfig.api.config.v1.annotations.Keybind
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.settings.resetOption
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties
import org.melmevik.oneconfig.internal.ui.keybind.collectAllKeybindGroups

/** The keybinds page: its groups and conflicts, its keyboard map, and the game's key mappings saved in the game's options file (and per profile). */
@OptIn(InternalComposeUiApi::class)
class KeybindsTest {
    /** A mod config with two keybinds on the same key. */
    class KeysConfig : Config("keys.json", null, "Keys", Category.OTHER) {
        /**
         * Both fields use the same key code with no modifiers, which is what makes them conflict
         * below.
         */
        @Keybind(title = "Zoom")
        @JvmField
        var zoom = OneConfigKeybind(intArrayOf(90), null, 0, 0L) { true }

        @Keybind(title = "Sprint")
        @JvmField
        var sprint = OneConfigKeybind(intArrayOf(90), null, 0, 0L) { true }
    }

    @Test
    fun `the page groups the mods' keybinds and the game's key mappings, and shows two on one key as conflicting`() {
        // Read only for what reading it sets up; the value is unused.
        TestConfig.configDir
        // The config is constructed before initialize so its keybinds are part of the collected
        // groups.
        KeysConfig().also { ConfigManager.initialize() }
        val groups = collectAllKeybindGroups()
        val keys = groups.single { it.modTitle == "Keys" }
        assertEquals(listOf("Zoom", "Sprint"), keys.entries.map { it.prop.title })
        assertTrue(groups.single { it.modId == "minecraft" }.entries.any { it.prop.id == "vanilla.key.chat" })
        val (zoom, sprint) = keys.entries.map { it.prop }
        // conflictMap maps each property to the others that share its key; Zoom's list holds only
        // Sprint.
        assertEquals(listOf(sprint), KeybindConflicts.conflictMap()[zoom])
        // The lower-case query matches the title "Zoom", and the result keeps only matching
        // entries.
        assertEquals(listOf("Zoom"), searchKeybindGroups(groups, "zoom").flatMap { g -> g.entries.map { it.prop.title } })
        // Draws the page at 900x700 with density 1 under the first built-in theme; the three
        // frames are 50 ms apart in nanoseconds, and the scene is closed even when rendering
        // throws.
        val scene = ImageComposeScene(900, 700, Density(1f)) { ProvidePolyTheme(PolyTheme.builtIn().first()) { Keybinds() } }
        try {
            repeat(3) { scene.render(it * 50_000_000L) }
        } finally {
            scene.close()
        }
    }

    /** A mod config for the keymap: two keybinds on F7 and one on the mouse's back button. */
    class MapConfig : Config("keymap.json", null, "Keymap", Category.OTHER) {
        @Keybind(title = "Peek")
        @JvmField
        var peek = OneConfigKeybind(intArrayOf(296 /* F7 */), null, 0, 0L) { true }

        @Keybind(title = "Glance")
        @JvmField
        var glance = OneConfigKeybind(intArrayOf(296), null, 0, 0L) { true }

        @Keybind(title = "Back")
        @JvmField
        var back = OneConfigKeybind(null, intArrayOf(3), 0, 0L) { true }
    }

    @Test
    fun `the keymap puts each keybind on its key or mouse button, two on one key as clashing, and draws the clicked key's popover`() {
        TestConfig.configDir
        MapConfig().also { ConfigManager.initialize() }
        val groups = collectAllKeybindGroups()
        val index = buildIndex(groups)
        val conflicting = KeybindConflicts.conflictingProps()
        // The key is looked up by its id, so only keybinds on F7 end up in f7.bindings.
        val f7 = keymapTarget(index, KeySpec("f7", "F7", 0f, 0f))
        assertEquals(setOf("Peek", "Glance"), f7.bindings.filter { it.modTitle == "Keymap" }.map { it.title }.toSet())
        // Peek and Glance share F7, so the key's state is Conflict rather than Bound.
        assertEquals(KeyState.Conflict, f7.state(conflicting))
        // The Back keybind, recorded with mouse code 3, shows under the mouse target with id "4".
        assertEquals(listOf("Back"), keymapMouseTarget(index, "4", "Back button").bindings.map { it.title })
        assertEquals(KeyState.Bound, keymapMouseTarget(index, "4", "Back button").state(conflicting))
        assertEquals(KeyState.Unbound, keymapTarget(index, KeySpec("f8", "F8", 0f, 0f)).state(conflicting))
        // The selected key id decides which popover the keymap draws; it is reset to null in
        // finally so later renders start with none.
        KeymapStore.selected = f7.id
        val scene = ImageComposeScene(1400, 800, Density(1f)) { ProvidePolyTheme(PolyTheme.builtIn().first()) { KeybindKeymap(groups, groups) } }
        try {
            repeat(3) { scene.render(it * 50_000_000L) }
        } finally {
            scene.close()
            KeymapStore.selected = null
        }
    }

    @Test
    fun `a game key bound on the page is saved in the options file, read back on the next start, and reset`() {
        TestConfig.configDir
        val game = Minecraft.getInstance()
        val gameDir = game.gameDirectory.toPath()
        val options = game.options
        @Suppress("UNCHECKED_CAST")
        val chat = VanillaKeyMappingProperties.propertyFor(options.keyChat) as Property<Any?>
        // With controls per profile on, a save is also copied into the active profile's folder; it
        // is turned off again in finally.
        ConfigManager.setProfileSpecificControls(true)
        try {
            chat.set(OneConfigKeybind(intArrayOf(89 /* Y */), null, 0, 0L) { true })
            // Setting the property writes options.txt right away, with no separate save call.
            assertTrue("key_key.chat:key.keyboard.y" in Files.readString(gameDir.resolve("options.txt")))
            // the save was told to the keybind profiles: the active profile keeps the game's controls
            val captured = ConfigManager.profileFolder(ConfigManager.activeProfile()).resolve("minecraft-keybinds.txt")
            assertTrue("key_key.chat:key.keyboard.y" in Files.readString(captured))
            // the next start reads the saved key, and conflict detection saw it before the options loaded
            val next = Options(game, gameDir.toFile())
            assertEquals("key.keyboard.y", next.keyChat.saveString())
            // savedKeybinds is keyed by the options-file name, so this entry is "key_" plus the
            // mapping's name.
            assertEquals("key.keyboard.y", KeybindConflicts.savedKeybinds["key_key.chat"])
            // resetOption puts back the mapping's default key and saves the file again.
            resetOption(chat)
            assertEquals("key.keyboard.t", options.keyChat.saveString())
            assertTrue("key_key.chat:key.keyboard.t" in Files.readString(gameDir.resolve("options.txt")))
        } finally {
            ConfigManager.setProfileSpecificControls(false)
        }
    }

    @Test
    fun `with controls per profile, opening a profile binds the game's keys as that profile saved them`() {
        TestConfig.configDir
        val options = Minecraft.getInstance().options
        val before = ConfigManager.activeProfile()
        ConfigManager.setProfileSpecificControls(true)
        ConfigManager.createProfile("keys-test")
        try {
            options.keyDrop.setKey(InputConstants.getKey("key.keyboard.z"))
            // Saving records Z in the profile that is open now.
            options.save()
            ConfigManager.openProfile("keys-test")
            // a profile that never saved controls keeps the ones in use
            assertEquals("key.keyboard.z", options.keyDrop.saveString())
            options.keyDrop.setKey(InputConstants.getKey("key.keyboard.v"))
            options.save()
            // Going back restores Z, and reopening keys-test then brings back the V it saved.
            ConfigManager.openProfile(before)
            assertEquals("key.keyboard.z", options.keyDrop.saveString())
            ConfigManager.openProfile("keys-test")
            assertEquals("key.keyboard.v", options.keyDrop.saveString())
        } finally {
            // Cleanup reopens the first profile before deleting the test one, then saves the
            // default drop key so options.txt ends as it began.
            ConfigManager.openProfile(before)
            ConfigManager.deleteProfile("keys-test")
            ConfigManager.setProfileSpecificControls(false)
            options.keyDrop.setKey(options.keyDrop.defaultKey)
            options.save()
        }
    }

    @Test
    fun `a profile's keybind switches to that profile while no screen is open, and is saved`() {
        TestConfig.configDir
        val game = Minecraft.getInstance()
        val before = ConfigManager.activeProfile()
        ConfigManager.createProfile("switch-test")
        try {
            // Gets the keybind property of the named profile's switch.
            val prop = ProfileKeybinds.property("switch-test")
            // as the Profiles page's keybind editor records it
            prop.get()!!.keyCodes = intArrayOf(297 /* F8 */)
            // Writes the changed object back through the property so the new key is saved to
            // profile-keybinds.
            prop.setReferential(prop.get())
            // The saved line is tab-separated and ends with the key code, an empty field and the
            // profile name.
            assertTrue(Files.readString(ConfigManager.internal().folder.resolve("profile-keybinds")).endsWith("\t297\t\tswitch-test"))
            // with a screen open the key is left to the screen
            SwingUtilities.invokeAndWait { game.screen = PauseScreen(true) }
            // While a screen is open, keyChanged returns false and the profile stays as it is.
            assertFalse(KeybindManager.keyChanged(297, true))
            KeybindManager.keyChanged(297, false)
            SwingUtilities.invokeAndWait { game.screen = null }
            KeybindManager.keyChanged(297, true)
            KeybindManager.keyChanged(297, false)
            // the switch runs on a thread of its own
            val until = System.currentTimeMillis() + 5_000
            // Polls every 20 ms for up to 5 seconds, then asserts in case the switch never
            // happened.
            while (ConfigManager.activeProfile() != "switch-test" && System.currentTimeMillis() < until) Thread.sleep(20)
            assertEquals("switch-test", ConfigManager.activeProfile())
            // the new profile's configs take their defaults in the keybinds in use
            assertTrue(KeybindManager.isRegistered(OneConfigConfig.paletteKeybind))
        } finally {
            ConfigManager.openProfile(before)
            ConfigManager.deleteProfile("switch-test")
        }
    }

    @Test
    fun `with the main screen open, the palette's keybind reaches it through the game's keyboard`() {
        TestConfig.configDir
        val game = Minecraft.getInstance()
        val palette = ShellController.shared.palette
        val bound = OneConfigConfig.paletteKeybind
        // The palette's keys are saved here and put back in finally, because the binding is
        // global.
        val keys = bound.keyCodes
        bound.keyCodes = intArrayOf(298 /* F9 */)
        val screen = OneConfigUIBridgeImpl().createScreen(null) as OneConfigUIScreen
        try {
            SwingUtilities.invokeAndWait { game.setScreen(screen) }
            assertFalse(palette.open)
            // The press goes through the game's keyboard on the Swing thread; true means the open
            // screen took it.
            SwingUtilities.invokeAndWait { assertTrue(game.keyChanged(298, true)); game.keyChanged(298, false) }
            assertTrue(palette.open)
        } finally {
            bound.keyCodes = keys
            // Closes the palette and clears the screen so later tests start with no screen open.
            palette.hide()
            SwingUtilities.invokeAndWait { game.setScreen(null) }
        }
    }

    @Test
    fun `a keybind fires only with the modifiers it was recorded with`() {
        val fired = mutableListOf<String>()
        // The third argument holds the modifiers, and 2 is Ctrl, per the comment; the handlers
        // record only presses, when their argument is true.
        val ctrlJ = OneConfigKeybind(intArrayOf(74 /* J */), null, 2 /* Ctrl */, 0L) { if (it) fired += "Ctrl+J"; true }
        val plainJ = OneConfigKeybind(intArrayOf(74), null, 0, 0L) { if (it) fired += "J"; true }
        // Presses every key in order, then releases them in reverse, as a user would release a
        // chord.
        fun press(vararg keys: Int) {
            keys.forEach { KeybindManager.keyChanged(it, true) }
            keys.reversed().forEach { KeybindManager.keyChanged(it, false) }
        }
        KeybindManager.register(ctrlJ)
        KeybindManager.register(plainJ)
        try {
            press(74)
            press(341 /* left Ctrl */, 74)
            // Each press fires exactly one keybind: J alone matches only the plain one, and J with
            // Ctrl held matches only the Ctrl one.
            assertEquals(listOf("J", "Ctrl+J"), fired)
        } finally {
            KeybindManager.unregister(ctrlJ)
            KeybindManager.unregister(plainJ)
        }
    }

    /** A mod config with a keybind on Ctrl+G. */
    class ComboConfig : Config("combo.json", null, "Combo", Category.OTHER) {
        @Keybind(title = "Magnify")
        @JvmField
        var magnify = OneConfigKeybind(intArrayOf(71 /* G */), null, 2 /* Ctrl */, 0L) { true }
    }

    @Test
    fun `a config's keybind is mirrored as a game key mapping that follows it, and the mirror's reset puts back the whole default`() {
        TestConfig.configDir
        ComboConfig().also { ConfigManager.initialize() }
        val bridge = MinecraftKeybindBridgeImpl.instance()!!
        val prop = collectAllKeybindGroups().single { it.modTitle == "Combo" }.entries.single().prop
        // The mirror is found by identity with the config's own keybind object.
        val mirror = bridge.entries().single { bridge.bindFor(it) === prop.get() }
        assertEquals("key.keyboard.g", mirror.saveString())
        // Rebinding the config to H with no modifiers changes the mirror's key as well.
        writeKeybind(prop, intArrayOf(72 /* H */), null, 0)
        assertEquals("key.keyboard.h", mirror.saveString())
        // a controls menu's reset sets the mirror's default key
        mirror.setKey(mirror.defaultKey)
        // Resetting only the mirror's key still restores the whole default, including modifier 2
        // and key 71.
        val bind = prop.get() as OneConfigKeybind
        assertEquals(2, bind.mods)
        assertEquals(listOf(71), bind.keyCodes!!.toList())
        assertEquals("key.keyboard.g", mirror.saveString())
        // the game's own mappings shown as options are not mirrored again
        assertTrue(bridge.entries().none { bridge.bindFor(it) == null })
        assertTrue(bridge.entries().none { it.name.contains("key.chat") })
    }
}
