/*
 * Wraps baseLabel in a singleton (CustomBase) -> String object that returns its result unchanged.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.themes.CustomBase

/** Function reference to [baseLabel]. */
private object BaseLabelReference : (CustomBase) -> String {
    override fun invoke(base: CustomBase) = baseLabel(base)
}
