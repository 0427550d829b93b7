package com.example.examplemod

import org.melmevik.oneconfig.api.config.v1.ConfigEntrypoint
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.dropdown
import org.melmevik.oneconfig.api.config.v1.migrate.ConfigMigrations
import org.melmevik.oneconfig.api.config.v1.slider
import org.melmevik.oneconfig.api.config.v1.switch
import org.melmevik.oneconfig.api.hud.v1.HudManager

/** The example mod's `oneconfig:config` entrypoint (see its fabric.mod.json). */
class ExampleConfigEntrypoint : ConfigEntrypoint {
    enum class Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    override fun registerConfigs(context: ConfigEntrypoint.Context) {
        // version 1 of the settings renamed "greetingText" to "greeting"
        ConfigMigrations.register(context.modId(), 1) {
            renameKey("example.json", "greetingText", "greeting")
        }
        context.register(ExampleConfig())
        HudManager.register(context.modId(), ExampleHud())

        // a second, smaller set of settings built in code, saved in config/example_overlay.json
        val overlay = Tree.tree("example_overlay.json").apply {
            switch("showFps", "Show FPS", true)
            slider("scale", "Scale", 1f, 0.5f, 2f, step = 0.1f)
            dropdown("corner", "Corner", Corner.TOP_LEFT)
        }
        ConfigManager.active().register(overlay)
    }
}
