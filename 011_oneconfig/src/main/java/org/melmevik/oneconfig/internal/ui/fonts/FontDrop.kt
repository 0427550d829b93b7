/*
 * Adds font-file drop handling to a modifier and filters paths by font extension.
 */
package org.melmevik.oneconfig.internal.ui.fonts

import androidx.compose.ui.Modifier
import java.nio.file.Path

internal fun Modifier.fontFileDrop(onFiles: (List<Path>) -> Unit): Modifier = this then FontDropElement(onFiles)

private val FONT_EXTENSIONS = setOf("ttf", "otf", "ttc")

internal fun isFontFile(path: Path): Boolean {
    val name = path.fileName?.toString() ?: return false
    // A name with no dot gives an empty extension, which is rejected; "A.TTF" lowercases to "ttf"
    // and passes.
    val ext = name.substringAfterLast('.', "").lowercase()
    return ext in FONT_EXTENSIONS
}
