/*
 * Builds two hotwire update pieces: a text button that calls HotwireUpdates.check when pressed,
 * and a dialog title for reviewing updates; both take their text from a translation key plus
 * default English text.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.design.ui.components.DialogTitle
import org.melmevik.design.ui.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.translated

@Composable
internal fun hotwireCheckUpdatesButton() {
    TextButton(
        translated("oneconfig.page.hotwire.updates.check", "Check for updates"),
        "refresh",
        remember { HotwireUpdates::check },
    )
}

@Composable
internal fun hotwireReviewUpdatesTitle() {
    DialogTitle(translated("oneconfig.page.hotwire.updates.review", "Review these updates"))
}
