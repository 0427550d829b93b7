package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
object ConfirmDefaults {

    /**
     * Both delays are in milliseconds and exposed to Java as plain fields through JvmField.
     */
    @JvmField
    val timeoutMillis: Long = 3_000L

    @JvmField
    val armDelayMillis: Long = 400L

    /** The localized "Click again to ..." text for the armed state. */
    @JvmStatic
    fun armedText(text: String): String = localized(
        "oneconfig.ui.confirm.armed",
        "Click again to ${text.lowercase()}",
        text.lowercase(),
    )
}
