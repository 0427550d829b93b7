/*
 * Tests that profiles change which folder config files load from, that the keybinds list holds
 * both OneConfig's keybind and the game's key mappings and that a change there reaches the game's
 * options, that credits gather each mod's authors, and that themes are saved and pass through
 * share codes. The profile, keybind and theme tests set the shared managers and registries back in
 * finally blocks, so later tests start from the default profile, the usual chat key and
 * polyfrostedDark.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import net.minecraft.client.Minecraft
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.OneConfigConfig
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.junit.jupiter.api.Assertions.assertNull
import org.melmevik.oneconfig.internal.ui.keybind.collectAllKeybindGroups
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.TestConfig

/** The main screen's other built-in pages: profiles, keybinds, themes, preferences, credits. */
class PagesTest {
    @Test
    fun `switching a profile switches the config files`() {
        val config = TestConfig.load("pages-profile.json")
        // Saved before the Work profile exists, so the default profile's file holds "Home".
        config.greeting = "Home"
        config.save()
        ConfigManager.createProfile("Work")
        try {
            ConfigManager.openProfile("Work")
            assertEquals("Work", ConfigManager.activeProfile())
            // The same config object is reloaded from the Work folder and gives "Hello", not the
            // default profile's "Home".
            assertEquals("Hello", config.greeting)
            config.greeting = "Office"
            config.save()
            // An empty name opens the default profile again, which reloads "Home".
            ConfigManager.openProfile("")
            assertEquals("Home", config.greeting)
            // Reads the Work profile's file from disk, so the test checks that save wrote into
            // that profile's folder.
            assertTrue(ConfigManager.profileFolder("Work").resolve("pages-profile.json").toFile().readText().contains("Office"))
            assertThrows(IllegalArgumentException::class.java) { ConfigManager.createProfile(" ") }
        } finally {
            // The default profile is reopened first, so Work is no longer active when it is
            // deleted.
            ConfigManager.openProfile("")
            ConfigManager.deleteProfile("Work")
        }
    }

    @Test
    fun `the keybinds list holds OneConfig's and the game's keys, and a key bound there acts in the game and is saved`() {
        // Read only for the initialisation it triggers; the value is unused.
        TestConfig.configDir
        val groups = collectAllKeybindGroups()
        // Identity check: the list holds OneConfig's own keybind object.
        assertTrue(groups.any { group -> group.entries.any { it.prop.get() === OneConfigConfig.oneConfigKeybind } })
        @Suppress("UNCHECKED_CAST")
        val chat = groups.first { it.modId == "minecraft" }.entries.first { it.prop.id == "vanilla.key.chat" }.prop as Property<OneConfigKeybind>
        val minecraft = Minecraft.getInstance()
        try {
            // Setting the property must reach the game's chat mapping and its options.txt, where
            // code 75 is written as key.keyboard.k.
            chat.set(OneConfigKeybind(intArrayOf(75), null, 0, 0L) { true })
            assertTrue(minecraft.options.keyChat.matches(75))
            assertEquals(75, chat.get()!!.boundCode)
            assertTrue(minecraft.gameDirectory.resolve("options.txt").readText().contains("key_key.chat:key.keyboard.k"))
        } finally {
            // Puts chat back on 84, the code InputConstants names KEY_T.
            chat.set(OneConfigKeybind(intArrayOf(84), null, 0, 0L) { true })
        }
    }

    @Test
    fun `credits list each mod that names its authors`() {
        TestConfig.configDir
        val sections = creditSections()
        // single() also requires exactly one credits section titled testmod, and the authors must
        // come in this order.
        assertEquals(listOf("Test Author", "Second Author"), sections.single { it.title == "testmod" }.entries)
    }

    @Test
    fun `a picked theme is saved, and a custom theme's share code pastes back while a broken code is refused`() {
        TestConfig.configDir
        val mocha = ThemeRegistry.registry.first { it.name == "Catppuccin Mocha" }
        // The !! turns a null result into a test failure here.
        val made = CustomThemes.createFrom(mocha, "Mine")!!
        try {
            ThemeRegistry.activate(mocha)
            // Activating a theme writes its name to themes.json in the active profile's folder.
            assertTrue(ConfigManager.active().folder.resolve("themes.json").toFile().readText().contains("Catppuccin Mocha"))
            ThemeConfig.activeTheme = "Mine"
            // Setting the stored name and reloading plays the next start, where "Mine" is found by
            // its name.
            ThemeRegistry.loadFromConfig()
            assertEquals(made.themeId, ThemeRegistry.activeTheme!!.previewImage)
            val pasted = CustomThemes.import(made.encode())!!
            // The pasted theme gets an id of its own, and every other field must equal the
            // original's.
            assertEquals(made.copy(id = pasted.id), pasted)
            assertNull(CustomThemes.import("OC1.not-a-theme"))
        } finally {
            // Walks a copy of specs, so each remove cannot disturb the iteration.
            CustomThemes.specs.toList().forEach { CustomThemes.remove(it.id) }
            ThemeRegistry.activate(polyfrostedDark)
        }
    }
}
