/*
 * Renders the Preferences screen by looking up the config tree registered under PREFERENCES_ID,
 * showing a centered placeholder message when no tree is found and otherwise passing the tree to
 * ConfigScreen.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

internal const val PREFERENCES_ID = "oneconfig.json"

/** The OneConfig "Preferences" screen, showing OneConfig's own config tree. */
@Composable
fun Preferences() {
    val revision = ConfigRegistry.revision
    val tree = ConfigRegistry.findTree(PREFERENCES_ID)
    if (tree == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No preferences available.", color = LocalTheme.current.textColorSecondary)
        }
    } else {
        // Keying on revision and tree discards ConfigScreen's remembered state and rebuilds it
        // whenever either value differs from the previous composition.
        key(revision, tree) { ConfigScreen(tree = tree, id = PREFERENCES_ID) }
    }
}
