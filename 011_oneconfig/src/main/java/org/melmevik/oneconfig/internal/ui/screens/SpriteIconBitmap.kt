/*
 * Loads the sprite sheet at the icon spec's path through loader; callers need a coroutine.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.ui.v1.IconSpec

internal suspend fun spriteIconBitmap(spec: IconSpec, loader: ClassLoader) =
    SpriteSheets.load(spec.path, loader)
