package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.api.config.v1.Property

/**
 * A laid-out row of options: a standalone [Single], or a [Pair] of options that sit side by side.
 */
sealed interface OptionRow {
    /** A single option, marked [wide] or not. */
    data class Single(val prop: Property<*>, val wide: Boolean) : OptionRow

    /** Two options ([first], [second]) shown in one row. */
    data class Pair(val first: Property<*>, val second: Property<*>) : OptionRow
}
