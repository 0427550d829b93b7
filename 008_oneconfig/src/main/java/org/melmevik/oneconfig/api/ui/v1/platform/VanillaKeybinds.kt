@file:JvmName("VanillaKeybinds")

package org.melmevik.oneconfig.api.ui.v1.platform

import net.minecraft.client.KeyMapping
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindHelper
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties

/** Exposes a Minecraft [KeyMapping] as a OneConfig keybind property. */
@ExperimentalOneConfigUiApi
fun KeybindHelper.Companion.vanillaProperty(keyMapping: KeyMapping): Property<OneConfigKeybind> =
    VanillaKeyMappingProperties.propertyFor(keyMapping)
