/*
 * Returns a Color callback that passes update a copy of spec with only background replaced.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

internal fun backgroundUpdate(
    update: (CustomThemeSpec) -> Unit,
    spec: CustomThemeSpec,
) = { color: Color -> update(spec.copy(background = color)) }
