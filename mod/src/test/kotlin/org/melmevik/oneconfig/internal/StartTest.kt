/*
 * Launches the game in a temporary folder and checks that the mod's preLaunch and client
 * entrypoints both ran and that OneConfig reports itself initialized.
 */
package org.melmevik.oneconfig.internal

import java.nio.file.Files
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `the launcher runs both entrypoints of the mod`() {
        Main.launch(Files.createTempDirectory("game"))
        assertTrue(Main.ENTRYPOINTS_RUN.containsAll(listOf("oneconfig/preLaunch", "oneconfig/client")), Main.ENTRYPOINTS_RUN.toString())
        assertTrue(OneConfig.isInitialized)
    }
}
