/*
 * Deprecated, experimental wrappers that pass image loading on to design-ui: a PolyBitmap
 * companion extension that reads a file, and a composable that yields a width-limited ImageBitmap.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.design.ui.components.fromFile as kitFromFile
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ImageBitmap
import java.nio.file.Path
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The design-ui function is imported as kitFromFile because it shares this extension's name, so
 * the call below reaches that function rather than this one.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.fromFile. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.fromFile(path = path, maxBytes = maxBytes)",
        "org.melmevik.design.ui.components.fromFile",
    ),
)
/**
 * The default limit is 16L * 1024 * 1024 = 16,777,216 bytes, computed as a Long.
 */
fun PolyBitmap.Companion.fromFile(path: Path, maxBytes: Long = 16L * 1024 * 1024): PolyBitmap? =
    kitFromFile(path, maxBytes)

/**
 * Load [path] as an [ImageBitmap] limited to [maxWidth], via the design-ui `rememberImageBitmap`.
 * Returns null when no bitmap is available.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.rememberImageBitmap. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "rememberImageBitmap(path = path, maxWidth = maxWidth)",
        "org.melmevik.design.ui.components.rememberImageBitmap",
    ),
)
/**
 * Both arguments are passed positionally to the same-named design-ui function, which supplies the
 * result.
 */
@Composable
fun rememberImageBitmap(path: Path, maxWidth: Int): ImageBitmap? =
    org.melmevik.design.ui.components.rememberImageBitmap(path, maxWidth)
