package org.melmevik.oneconfig.api.ui.v1

import java.util.concurrent.CompletableFuture

/**
 * A pluggable source for changelog content. [load] resolves the full body asynchronously;
 * [installedVersion] is available immediately.
 */
@ExperimentalOneConfigUiApi
abstract class ChangelogSource {
    /** Loads the changelog body to render. */
    abstract fun load(): CompletableFuture<String>

    /**
     * The currently-installed mod version. Defaults to `null`.
     */
    open fun installedVersion(): String? = null
}
