package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.ImageBitmap
import java.util.UUID
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * SPI surface backing player face rendering.
 *
 * Implemented by the loaded UI runtime.
 */
@ExperimentalOneConfigUiApi
interface OneConfigUIPlayerHeadBridge {
    /** Returns the face bitmap for [id], or `null` when none is available. */
    fun face(id: UUID): ImageBitmap?

    /** Returns a [Compose state][androidx.compose.runtime.State] holding [id]'s face. */
    fun observe(id: UUID): State<ImageBitmap>

    /** Returns the default face bitmap for [id], or `null` when none is available. */
    fun defaultFace(id: UUID): ImageBitmap?
}
