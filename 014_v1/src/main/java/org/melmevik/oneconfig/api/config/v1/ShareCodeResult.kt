package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus

/**
 * Result of applying a share code.
 */
@ApiStatus.Experimental
sealed class ShareCodeResult {
    /**
     * Only Success is true; WrongPrefix and Corrupt both give false, so callers must match the
     * subclass to tell them apart.
     */
    val isSuccess: Boolean get() = this is Success

    /**
     * Categories that were applied, and those that were skipped.
     */
    public data class Success(
        val applied: List<String>,
        val skipped: List<String>,
    ) : ShareCodeResult()

    /** The code does not have the expected prefix. */
    public data object WrongPrefix : ShareCodeResult()

    /** The code could not be decoded. */
    public data class Corrupt(public val cause: Throwable) : ShareCodeResult()
}
