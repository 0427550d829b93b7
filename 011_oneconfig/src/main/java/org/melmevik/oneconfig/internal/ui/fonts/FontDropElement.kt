/*
 * Builds a FontDropNode holding the drop callback; on update it only replaces the callback, so the
 * existing node and its registered target are kept.
 */
package org.melmevik.oneconfig.internal.ui.fonts

import androidx.compose.ui.node.ModifierNodeElement
import java.nio.file.Path

internal data class FontDropElement(
    val onFiles: (List<Path>) -> Unit,
) : ModifierNodeElement<FontDropNode>() {
    override fun create(): FontDropNode = FontDropNode(onFiles)
    override fun update(node: FontDropNode) {
        node.onFiles = onFiles
    }
}
