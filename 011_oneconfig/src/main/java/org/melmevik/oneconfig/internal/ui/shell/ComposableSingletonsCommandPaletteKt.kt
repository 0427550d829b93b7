/*
 * Holds one composable lazy-list item lambda, built on first use, that renders an empty Box 6 dp
 * tall as vertical spacing.
 */
package org.melmevik.oneconfig.internal.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object ComposableSingletonsCommandPaletteKt {
    /**
     * Stays null until the getter first runs. The getter then builds the lambda once and stores it
     * here, so later reads return the same instance.
     */
    private var `_lambda$-1433520345`: Function3<LazyItemScope, Composer, Int, Unit>? = null

    // Created on first access and cached afterwards.
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$-1433520345`: Function3<LazyItemScope, Composer, Int, Unit>
        get() = `_lambda$-1433520345` ?: (androidx.compose.runtime.internal.composableLambdaInstance(
            -1433520345,
            false,
            @Composable { _: LazyItemScope ->
                Box(modifier = Modifier.height(6.dp))
            },
        ) as Function3<LazyItemScope, Composer, Int, Unit>).also { `_lambda$-1433520345` = it }
}
