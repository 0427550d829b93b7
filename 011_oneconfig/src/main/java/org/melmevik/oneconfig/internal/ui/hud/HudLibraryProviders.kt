package org.melmevik.oneconfig.internal.ui.hud

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.HudPreset
import org.melmevik.oneconfig.api.platform.v1.ModInfo
import org.melmevik.oneconfig.internal.ui.api.ConfigData
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry

/** The HUDs the library offers: one per registered HUD class, the one its mod registered, in registration order. */
fun libraryHudProviders(): List<Hud> = HudManager.providers().toList()

/** The display name of the mod [configId], or null when no loaded mod has that id. */
fun modNameFor(configId: String): String? = ModInfo.loadedMods.firstOrNull { it.id == configId }?.name

/** The config of the mod [configId] (a HUD's [Hud.configId]), or null when it has none listed. */
fun configForHud(configId: String): ConfigData? = ConfigRegistry.findById(configId)

/**
 * The mod whose library section lists this preset: the one it names, else the mod of its first member HUD that is
 * registered.
 */
fun HudPreset.getLibraryConfigId(): String? =
    libraryConfigId ?: members.firstNotNullOfOrNull { HudManager.getProvider(it)?.configId }
