/*
 * Declares two tab activation modes, Automatic and Manual, kept under the older package until
 * callers move to design-ui's TabActivation.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.TabActivation. This will be removed in a later release.", replaceWith = ReplaceWith("TabActivation", "org.melmevik.design.ui.components.TabActivation"))
@ExperimentalOneConfigUiApi
enum class TabActivation {
    Automatic,
    Manual,
}
