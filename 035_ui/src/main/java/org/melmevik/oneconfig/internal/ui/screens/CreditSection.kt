package org.melmevik.oneconfig.internal.ui.screens

/**
 * A credits section, made of a title and a list of names.
 */
internal data class CreditSection(
    /** Title of the credit section. */
    val title: String,
    /** List of names included in this section. */
    val entries: List<String>,
)
