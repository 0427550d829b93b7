/*
 * Two-value enum, Pointer or Steered, that RadialMenuDefaults.hint converts to the design-ui type
 * to choose a human-readable hint.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenuInput. This will be removed in a later release.",
    replaceWith = ReplaceWith("RadialMenuInput", "org.melmevik.design.ui.components.RadialMenuInput"),
)
@ExperimentalOneConfigUiApi
enum class RadialMenuInput { Pointer, Steered }
