/*
 * Holds the config screen's shared composable lambdas. The last one draws one ConfigListRow for
 * each ConfigListEntry it is given, with a change handler that stays the same between
 * recompositions.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry

val `lambda$-1221659988`: @Composable RowScope.() -> Unit = {
}

val `lambda$-689386784`: @Composable () -> Unit = {
}

val `lambda$234291967`: @Composable RowScope.() -> Unit = {
}

val `lambda$161012636`: @Composable RowScope.() -> Unit = {
}

/**
 * Calls the given content as it is, adding no layout or styling around it.
 */
val `lambda$1258974634`: @Composable (@Composable () -> Unit) -> Unit = { content ->
    content()
}

val `lambda$1381794112`: @Composable (ConfigListEntry) -> Unit = { entry ->
    val onChange = remember { ::onConfigEntryChange }
    ConfigListRow(
        entry = entry,
        onChange = onChange,
    )
}
