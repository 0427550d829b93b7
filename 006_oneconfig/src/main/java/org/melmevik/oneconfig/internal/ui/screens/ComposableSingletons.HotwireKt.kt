/*
 * Supplies two parts of the hotwire updates dialog: its title and a button tagged "refresh" that
 * starts an update check.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.api.ui.v1.components.DialogTitle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.translated

val `lambda$1972157132`: @Composable () -> Unit = {
    DialogTitle(translated("oneconfig.page.hotwire.updates.review", "Review these updates"))
}

val `lambda$2006182195`: @Composable () -> Unit = {
    TextButton(
        text = translated("oneconfig.page.hotwire.updates.check", "Check for updates"),
        tag = "refresh",
        onClick = remember { HotwireUpdates::check },
    )
}
