package org.melmevik.oneconfig.internal.ui.screens

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.TestConfig

/** The main screen's other built-in pages: profiles, keybinds, themes, preferences, credits. */
class PagesTest {
    @Test
    fun `switching a profile switches the config files`() {
        val config = TestConfig.load("pages-profile.json")
        config.greeting = "Home"
        config.save()
        ConfigManager.createProfile("Work")
        try {
            ConfigManager.openProfile("Work")
            assertEquals("Work", ConfigManager.activeProfile())
            assertEquals("Hello", config.greeting)
            config.greeting = "Office"
            config.save()
            ConfigManager.openProfile("")
            assertEquals("Home", config.greeting)
            assertTrue(ConfigManager.profileFolder("Work").resolve("pages-profile.json").toFile().readText().contains("Office"))
            assertThrows(IllegalArgumentException::class.java) { ConfigManager.createProfile(" ") }
        } finally {
            ConfigManager.openProfile("")
            ConfigManager.deleteProfile("Work")
        }
    }
}
