package org.melmevik.oneconfig.internal.ui.keybind

import net.minecraft.class_310

/** Returns the running Minecraft client, or null if it is not available yet. */
fun minecraftOrNull(): class_310? = class_310.method_1551()
