package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Defaults for the more-actions button. */
@ExperimentalDesignUiApi
object MoreButtonDefaults {

    /**
     * The screen reader description of the button.
     */
    val contentDescription: String @Composable get() = localized("oneconfig.ui.more_actions", "More actions")
}
