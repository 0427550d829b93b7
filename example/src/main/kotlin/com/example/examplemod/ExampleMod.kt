package com.example.examplemod

import net.fabricmc.api.ClientModInitializer
import org.melmevik.oneconfig.api.notifications.v1.Notifications

/** The example mod's client entrypoint: it greets the player with a notification. */
object ExampleMod : ClientModInitializer {
    override fun onInitializeClient() {
        Notifications.info("Example mod", "The example mod has started.")
    }
}
