/*
 * Holds deprecated confirm defaults. The millisecond constants are defined here, while armedText
 * forwards to design-ui.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ConfirmDefaults. This will be removed in a later release.",
    ReplaceWith("ConfirmDefaults", "org.melmevik.design.ui.components.ConfirmDefaults"),
)
@ExperimentalOneConfigUiApi
object ConfirmDefaults {
    /**
     * The ArmedConfirmButton overloads use their own 3_000L literal, so changing this constant
     * does not change their default.
     */
    const val timeoutMillis = 3000L
    const val armDelayMillis = 400L

    @JvmStatic
    fun armedText(text: String): String = org.melmevik.design.ui.components.ConfirmDefaults.armedText(text)
}
