package org.melmevik.design.ui.host

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import org.melmevik.design.ui.InternalDesignUiApi

/**
 * The ambient accessor for the active [PolyHost]. Components read their tokens from [LocalPolyHost],
 * falling back to [host] when nothing is provided.
 */
@InternalDesignUiApi
object DesignUi {
    /** The live, non-composable host, for state-holding controls that outlive a single composition. */
    @JvmStatic
    @Volatile
    var host: PolyHost = PolyHost.Default

    /** The ambient host: the one provided through [LocalPolyHost], or [host]. */
    @JvmStatic
    val current: PolyHost
        /**
         * LocalPolyHost defaults to null, so with no provider this falls back to the mutable host.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalPolyHost.current ?: host
}
