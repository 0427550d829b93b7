package com.example.examplemod

import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.slf4j.LoggerFactory

/** Lets OneConfig's mod list turn the example mod on and off (the `oneconfig:toggle` entrypoint); OneConfig keeps the state. */
object ExampleToggle : ModToggle {
    override fun isEnabled() = ModToggles.isEnabled("examplemod")

    override fun setEnabled(enabled: Boolean) {
        ModToggles.setEnabled("examplemod", enabled)
        LoggerFactory.getLogger("ExampleMod").info("Example mod {}", if (enabled) "enabled" else "disabled")
    }
}
