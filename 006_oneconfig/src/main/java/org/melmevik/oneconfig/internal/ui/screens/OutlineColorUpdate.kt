/*
 * Copies the captured spec with the picked color as its outline and passes it to update; every
 * pick starts from that same captured spec.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

private class OutlineColorUpdate(
    private val update: (CustomThemeSpec) -> Unit,
    private val spec: CustomThemeSpec,
) : (androidx.compose.ui.graphics.Color) -> Unit {
    override fun invoke(c: androidx.compose.ui.graphics.Color) {
        update(spec.copy(outline = c))
    }
}
