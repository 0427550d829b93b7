package org.melmevik.oneconfig.api.toggle.v1

import java.nio.file.Files
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.ui.v1.ModToggles

/** The toggle of the test mod (src/test/resources/fabric.mod.json), registered through the "oneconfig:toggle" entrypoint. */
object TestModToggle : ModToggle {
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
}
