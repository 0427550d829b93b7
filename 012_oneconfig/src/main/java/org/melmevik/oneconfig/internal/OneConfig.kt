package org.melmevik.oneconfig.internal

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.gui.GuiGraphicsExtractor
import org.melmevik.compose.render.PolyRenderer
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.InitializationEvent
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.ui.v1.platform.OneConfigPolyHost
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.oneconfig.internal.compat.ConfigEntrypoints
import org.melmevik.oneconfig.internal.compat.toggle.ToggleHooks
import org.melmevik.oneconfig.internal.compat.HotwireLifecycle
import org.melmevik.oneconfig.internal.compat.PauseMenuButton
import org.melmevik.oneconfig.internal.ui.compose.OneConfigComposeHooks
import org.melmevik.oneconfig.internal.ui.keybind.KeybindProviderRegistry
import org.melmevik.oneconfig.internal.ui.keybind.MinecraftKeybindProfiles
import org.melmevik.oneconfig.internal.ui.keybind.ProfileKeybinds
import org.melmevik.oneconfig.internal.ui.keybind.MinecraftKeybindProvider
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModToggles
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl
import org.melmevik.oneconfig.internal.ui.api.settings.BuiltinVisualizers
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.api.ModToggleStore
import org.melmevik.oneconfig.internal.ui.compose.ConfigPreviewContent
import org.melmevik.oneconfig.internal.ui.screens.ConfigPreviewHost
import org.slf4j.LoggerFactory

/**
 * The mod's client entrypoint. The loader runs [onInitializeClient] once the game client exists; the UI bridge may
 * run it again late, when a OneConfig screen is asked for before the loader got to it, so it starts everything once.
 */
object OneConfig : ClientModInitializer {
    private val LOGGER = LoggerFactory.getLogger("OneConfig")

    /** Whether [onInitializeClient] has finished. */
    @JvmStatic
    @Volatile
    var isInitialized: Boolean = false
        private set

    private var started = false

    @Synchronized
    override fun onInitializeClient() {
        if (started) return
        started = true
        // the design kit reads translations, theme, accent and preferences through the program's host
        DesignUi.host = OneConfigPolyHost
        // OneConfig's own preferences (constructing the object submits it), then the mods' configs: the mods' config
        // entrypoints construct theirs, which then all load and register together
        OneConfigConfig
        ThemeConfig()
        ConfigEntrypoints.registerAll()
        ConfigManager.initialize()
        ConfigEntrypoints.finishRegistration()
        HudManager.initialize()
        // the widgets that draw the options on the settings pages
        BuiltinVisualizers.register()
        // the settings page's config preview panel draws a mod's preview through the game's GUI
        ConfigPreviewHost.content = ConfigPreviewContent.content
        // the mods switched off stay off after a restart
        ModToggles.setStore(ModToggleStore)
        registerModToggles()
        // Hotwire switches mods while the game runs; OneConfig follows it when it is installed
        if (FabricLoader.getInstance().isModLoaded("hotwire")) HotwireLifecycle.register()
        OneConfigComposeHooks.install()
        PauseMenuButton.register()
        KeybindProviderRegistry.register(MinecraftKeybindProvider)
        // with per-profile controls, opening a profile binds the game's keys as that profile saved them
        ConfigManager.addProfileChangeListener(MinecraftKeybindProfiles)
        // each profile's switch keybind, as saved
        ProfileKeybinds.init()
        // the configs' keybinds as the game's key mappings
        MinecraftKeybindBridgeImpl.install()
        ThemeRegistry.loadFromConfig()
        // OneConfig's own keybind opens the main screen
        KeybindManager.register(OneConfigConfig.oneConfigKeybind)
        KeybindManager.register(OneConfigConfig.paletteKeybind)
        // loads the main screen's classes in the background and warms its UI up before its first opening
        ClassPreloader.init()
        isInitialized = true
        EventManager.post(InitializationEvent)
        LOGGER.info("OneConfig initialized")
    }

    /** Registers each mod's [ModToggle.ENTRYPOINT] entrypoint with [ModToggles], under the mod's id. */
    private fun registerModToggles() {
        try {
            for (container in FabricLoader.getInstance().getEntrypointContainers(ModToggle.ENTRYPOINT, ModToggle::class.java)) {
                ModToggles.register(container.provider.metadata.id, container.entrypoint)
            }
            // a loaded mod that OneConfig's toggle mixins can switch off gets a toggle
            for (mod in FabricLoader.getInstance().allMods) {
                val id = mod.metadata.id
                if (ToggleHooks.has(id) && ToggleHooks.lands(id)) {
                    ModToggles.manage(id)
                    // its card on the mods page holds the toggle
                    ConfigRegistry.addMod(ModInfo.of(mod))
                }
            }
        } catch (e: RuntimeException) {
            LOGGER.error("Could not load the mods' toggles", e)
        }
    }

    /** Draws OneConfig's HUD after the game's own HUD; called each frame by the HUD render mixin. */
    @JvmStatic
    fun submitHud(graphics: GuiGraphicsExtractor) {
        val ctx = RenderContext(PolyRenderer(graphics.canvas()))
        HudManager.render(ctx, graphics.guiWidth().toFloat(), graphics.guiHeight().toFloat(), ctx)
    }
}
