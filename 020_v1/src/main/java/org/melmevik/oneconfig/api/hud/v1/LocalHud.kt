package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The [Hud] whose content is being composed, or `null` outside a HUD. */
val LocalHud: ProvidableCompositionLocal<Hud?> = staticCompositionLocalOf { null }
