/*
 * Keeps shared composable lambdas as single field instances inside nested objects, so every use
 * reads the same value rather than building a new lambda. One renders a config list entry as a row
 * wired to openEntry, and the rest are empty slots or a wrapper.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry

object ComposableSingletons {
  object ConfigScreenKt {
    @JvmField
    val lambda1381794112: @Composable (ConfigListEntry) -> Unit = { entry ->
      // The function reference is remembered so the row gets a stable callback instance
      val onClick = remember { ::openEntry }
      ConfigListRow(entry, onClick)
    }

    @JvmField
    val lambda689386784: @Composable () -> Unit = {}

    /**
     * Calls the given content as it is, adding no layout or state.
     */
    @JvmField
    val lambda1258974634: @Composable (content: @Composable () -> Unit) -> Unit = { it() }

    /**
     * A row-scoped slot that draws nothing.
     */
    @JvmField
    val lambda234291967: @Composable RowScope.() -> Unit = @Suppress("UNUSED_ANONYMOUS_PARAMETER") { }

    @JvmField
    val lambda161012636: @Composable RowScope.() -> Unit = @Suppress("UNUSED_ANONYMOUS_PARAMETER") { }

    @JvmField
    val lambda1221659988: @Composable RowScope.() -> Unit = @Suppress("UNUSED_ANONYMOUS_PARAMETER") { }
  }
}
