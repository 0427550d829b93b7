package com.example.examplemod

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.annotations.Accordion
import org.melmevik.oneconfig.api.config.v1.annotations.Color
import org.melmevik.oneconfig.api.config.v1.annotations.Dropdown
import org.melmevik.oneconfig.api.config.v1.annotations.Keybind
import org.melmevik.oneconfig.api.config.v1.annotations.Include
import org.melmevik.oneconfig.api.config.v1.annotations.MasterToggle
import org.melmevik.oneconfig.api.config.v1.annotations.Slider
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.config.v1.annotations.Text
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.slf4j.LoggerFactory

/** The example mod's settings, saved in config/example.json. */
class ExampleConfig : Config("example.json", null, "Example Mod", Category.QOL) {
    @Switch(title = "Enabled", description = "Turns the example mod on or off")
    @JvmField
    var enabled = true

    @Slider(title = "Speed", min = 0f, max = 10f, step = 0.5f, conditions = ["enabled"])
    @JvmField
    var speed = 2.5f

    @Color(title = "Highlight colour", gradient = true)
    @JvmField
    var highlight = PolyColor(0xFF2B4BFF.toInt())

    @Dropdown(title = "Mode", options = ["Quiet", "Normal", "Loud"])
    @JvmField
    var mode = 1

    /** Called "greetingText" before version 1 of the settings; see [ExampleConfigEntrypoint]. */
    @Text(title = "Greeting", placeholder = "Say hello")
    @JvmField
    var greeting = "Hello!"

    /** G logs the greeting (rebound on the keybinds page, it is saved here and acts on the new key). */
    @Keybind(title = "Say the greeting")
    @JvmField
    var greetKey = OneConfigKeybind(intArrayOf(71), null, 0, 0L) { down ->
        if (down) LoggerFactory.getLogger("ExampleMod").info(greeting)
        true
    }

    /** A group with its own on/off switch: its options are disabled while the switch is off. */
    @Accordion(title = "Particles", description = "Particles around the player", collapsed = false)
    @JvmField
    var particles = Particles()

    class Particles {
        @MasterToggle(title = "Particles")
        @JvmField
        var on = true

        @Slider(title = "Amount", min = 1f, max = 50f, step = 1f)
        @JvmField
        var amount = 10f
    }

    /** Saved with the config, not shown. */
    @Include
    @JvmField
    var loads = 0

    override fun onInitialized(tree: Tree) {
        KeybindManager.register(greetKey)
        // the settings page shows this preview in its floating panel
        tree.addMetadata("preview", ExamplePreview(this))
        LoggerFactory.getLogger("ExampleMod").info("Settings: enabled={}, speed={}, highlight={}, mode={}, greeting={}", enabled, speed, highlight, mode, greeting)
    }
}
