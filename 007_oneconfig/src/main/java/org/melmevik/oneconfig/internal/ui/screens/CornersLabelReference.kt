/*
 * Wraps cornersLabel in a singleton (CustomCorners) -> String object that returns cornersLabel's
 * result unchanged for each corners value.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.themes.CustomCorners

/** Function reference to [cornersLabel]. */
private object CornersLabelReference : (CustomCorners) -> String {
    override fun invoke(corners: CustomCorners) = cornersLabel(corners)
}
