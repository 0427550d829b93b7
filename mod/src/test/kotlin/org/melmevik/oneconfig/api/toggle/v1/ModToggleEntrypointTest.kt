/*
 * Launches the game in a temporary folder and checks three things. A mod's toggle object is found
 * by mod id in ModToggles. It is also found on that mod's config card. Switching a mod off is kept
 * in the mod-disabled file of the config folder and read back from there.
 */
package org.melmevik.oneconfig.api.toggle.v1

import java.nio.file.Files
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ModToggleStore

/** The toggle of the test mod (src/test/resources/fabric.mod.json), registered through the "oneconfig:toggle" entrypoint. */
object TestModToggle : ModToggle {
    /**
     * The tests read this back to see whether a switch made through the registry reached the mod;
     * it starts on.
     */
    var on = true

    override fun isEnabled() = on

    override fun setEnabled(enabled: Boolean) {
        on = enabled
    }
}

class ModToggleEntrypointTest {
    @Test
    fun `a mod's toggle entrypoint is in the registry and switching it there switches the mod`() {
        Main.launch(Files.createTempDirectory("game"))
        val toggle = ModToggles.toggleFor("TestMod")
        assertSame(TestModToggle, toggle)
        toggle!!.setEnabled(false)
        assertFalse(TestModToggle.on)
    }

    @Test
    fun `the card of a config that a mod's entrypoint registered holds that mod's toggle`() {
        Main.launch(Files.createTempDirectory("game"))
        assertSame(TestModToggle, ConfigRegistry.findById("entrypoint.json")!!.toggle)
    }

    @Test
    fun `a mod switched off is written to the toggles' file and is off again when the file is read at a start`() {
        Main.launch(Files.createTempDirectory("game"))
        val bobby = ConfigRegistry.findById("bobby")!!.toggle!!
        try {
            bobby.setEnabled(false)
            assertEquals(listOf("bobby"), Files.readAllLines(ConfigManager.internal().folder.resolve("mod-disabled")))
            // Clearing the in-memory disabled set and then setting the store again makes
            // ModToggles read the file, as at a start. The toggle can only be off afterwards if
            // the file was read.
            ModToggles.replaceDisabled { emptySet() }
            ModToggles.setStore(ModToggleStore)
            assertFalse(bobby.isEnabled())
        } finally {
            // Switched back on in finally, so the shared toggle state and the file do not carry
            // over into other tests.
            bobby.setEnabled(true)
        }
    }
}
