@file:JvmName("HudColors")

package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Bridges the library renderer's ARGB `Int` colour to a Compose [Color]. */
@ExperimentalOneConfigUiApi
fun PolyColor.toComposeColor(): Color = Color(argb)

/** Bridges a Compose [Color] back to the library renderer's ARGB `Int` colour. */
@ExperimentalOneConfigUiApi
fun Color.toPolyColor(): PolyColor = PolyColor(toArgb())

/**
 * Converts a packed ARGB `Int` to a Compose [Color].
 */
@ExperimentalOneConfigUiApi
fun Int.argbToColor(): Color = Color(this)
