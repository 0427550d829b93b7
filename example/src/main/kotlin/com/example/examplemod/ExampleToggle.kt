package com.example.examplemod

import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.slf4j.LoggerFactory

/** Lets OneConfig's mod list turn the example mod on and off (the `oneconfig:toggle` entrypoint). */
object ExampleToggle : ModToggle {
    @Volatile
    private var on = true

    override fun isEnabled() = on

    override fun setEnabled(enabled: Boolean) {
        on = enabled
        LoggerFactory.getLogger("ExampleMod").info("Example mod {}", if (enabled) "enabled" else "disabled")
    }
}
