package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Composable singletons used by lambda expressions in `ConfigScreen.kt`.
 */
object `ComposableSingletons$ConfigScreenKt` {
    // Empty row content.
    internal val `lambda$-483036808`: @Composable RowScope.() -> Unit = {}

    /**
     * Also empty row content, held in an object so only one instance exists.
     */
    internal val `lambda$-1298818373`: @Composable RowScope.() -> Unit = {}

    /**
     * Empty content without a RowScope receiver.
     */
    internal val `lambda$1302133212`: @Composable () -> Unit = {}
}
