package org.melmevik.oneconfig.internal

import java.nio.file.Files
import net.kyori.adventure.text.Component
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.event.v1.events.TickEvent
import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler
import org.melmevik.oneconfig.api.platform.v1.Platform

class GlueTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            if (!OneConfig.isInitialized) Main.launch(Files.createTempDirectory("game"))
        }
    }

    @Test
    fun `the language service translates OneConfig's keys and the game's, and leaves unknown keys`() {
        val i18n = Platform.i18n()
        assertEquals("OneConfig", i18n.translateString("oneconfig.pause_menu.open"))
        assertEquals("en_us", i18n.translateString("language.code"))
        assertEquals("Entry 3", i18n.translateString("oneconfig.list.entry", 3))
        assertEquals("no.such.key", i18n.translateString("no.such.key"))
        val text = Component.text("Open ").append(Component.translatable("oneconfig.pause_menu.open"))
        assertEquals("Open OneConfig", Platform.compatibility().resolveComponent(text))
    }

    @Test
    fun `each game tick reaches the tick handlers until one asks to be removed`() {
        var ticks = 0
        EventHandler.ofRemoving(TickEvent.End::class.java) { ++ticks == 2 }.register()
        repeat(3) { Minecraft.getInstance().tick() }
        assertEquals(2, ticks)
    }
}
