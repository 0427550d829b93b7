/*
 * Copies the captured spec with the picked color as its accent and passes it to update; every pick
 * starts from that same captured spec.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

private class AccentColorUpdate(
    private val update: (CustomThemeSpec) -> Unit,
    private val spec: CustomThemeSpec,
) : (androidx.compose.ui.graphics.Color) -> Unit {
    override fun invoke(c: androidx.compose.ui.graphics.Color) {
        update(spec.copy(accent = c))
    }
}
