/*
 * Keeps composable lambdas for the config screen as fields of one object, so each is created once:
 * three empty RowScope slots, an entry-row renderer and an empty plain slot.
 */
@file:Suppress("unused", "FunctionName", "ObjectPropertyName", "PropertyName")

package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry

/**
 * Compose compiler lambda-memoization singletons for ConfigScreen: the no-op slot
 * lambdas and the settings-row factory.
 */
public object `ComposableSingletons$ConfigScreenKt` {
    internal val `lambda$161012636`: @Composable (RowScope.() -> Unit) = { }
    internal val `lambda$234291967`: @Composable (RowScope.() -> Unit) = { }
    internal val `lambda$-1221659988`: @Composable (RowScope.() -> Unit) = { }
    /**
     * Passes hasWideControl as a function reference, leaving it to ConfigListRow to decide when to
     * call it.
     */
    internal val `lambda$1381794112`: @Composable ((ConfigListEntry) -> Unit) =
        { entry: ConfigListEntry -> ConfigListRow(
            entry,
            ::hasWideControl,
        ) }
    internal val `lambda$-689386784`: @Composable () -> Unit = { }
}
