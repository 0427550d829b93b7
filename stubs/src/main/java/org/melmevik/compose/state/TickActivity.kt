// Replaces the render library org.melmevik.compose (not in the tree, not served): whether the scene a node is in
// is being ticked (shown) now. Hosts that pause scenes provide one; none means always active.
package org.melmevik.compose.state

import androidx.compose.runtime.staticCompositionLocalOf

interface TickActivity {
    val active: Boolean
}

val localTickActivity = staticCompositionLocalOf<TickActivity?> { null }
