package org.melmevik.oneconfig.api.config.v1

import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.client.main.Main
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.annotations.Color
import org.melmevik.oneconfig.api.config.v1.annotations.Dropdown
import org.melmevik.oneconfig.api.config.v1.annotations.Slider
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.config.v1.annotations.Text
import org.melmevik.oneconfig.internal.OneConfig

/** A config with one option of each kind, saved as [id]. */
class TestConfig(id: String) : Config(id, null, "Test", Category.OTHER) {
    @Switch(title = "Enabled")
    @JvmField
    var enabled = true

    @Slider(title = "Speed", min = 0f, max = 10f, conditions = ["enabled"])
    @JvmField
    var speed = 2.5f

    @Color(title = "Colour")
    @JvmField
    var colour = PolyColor(0xFF112233.toInt())

    @Dropdown(title = "Mode", options = ["A", "B", "C"])
    @JvmField
    var mode = 1

    @Text(title = "Greeting")
    @JvmField
    var greeting = "Hello"

    companion object {
        /** The game folder of the tests: the launcher runs once, with the test mod on the class path. */
        val configDir: Path by lazy {
            if (!OneConfig.isInitialized) Main.launch(Files.createTempDirectory("game"))
            ConfigManager.active().folder
        }

        /** Constructs and initializes a config as the start does (after it, so the test mod's entrypoint ran alone). */
        fun load(id: String): TestConfig {
            configDir
            return TestConfig(id).also { ConfigManager.initialize() }
        }
    }
}

/** The test mod's `oneconfig:config` entrypoint (src/test/resources/fabric.mod.json). */
class TestConfigEntrypoint : ConfigEntrypoint {
    override fun registerConfigs(context: ConfigEntrypoint.Context) {
        context.register(TestConfig("entrypoint.json"))
    }
}
