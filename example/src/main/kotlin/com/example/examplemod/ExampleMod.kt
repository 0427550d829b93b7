package com.example.examplemod

import net.fabricmc.api.ClientModInitializer
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.TickEvent
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.slf4j.LoggerFactory

/** The example mod's client entrypoint: it greets the player with a notification and counts the game's ticks. */
object ExampleMod : ClientModInitializer {
    /** Game ticks seen since the start. */
    var ticks = 0
        private set

    override fun onInitializeClient() {
        Notifications.info("Example mod", "The example mod has started.")
        ExampleUi.register()
        EventManager.register(TickEvent.End::class.java) { if (++ticks % 200 == 0) LoggerFactory.getLogger("Example mod").info("{} game ticks", ticks) }
    }
}
