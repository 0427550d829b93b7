package org.melmevik.oneconfig.internal.ui

import java.util.concurrent.ConcurrentHashMap
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

/**
 * Exception reporting with signature-based dedup: the first hit logs in full, repeats drop to
 * debug until the bounded signature set resets.
 */
object UiErrors {

    private val LOGGER = LogManager.getLogger("OneConfig/UI")

    private const val MAX_TRACKED = 512
    private val reported: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    @JvmOverloads
    fun error(context: String, failure: Throwable, logger: Logger = LOGGER) {
        // Only the first sighting logs the full stack trace; repeats log just toString() at debug.
        if (firstTime(context, failure)) logger.error(context, failure)
        else logger.debug("{} (repeated): {}", context, failure.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun warn(context: String, failure: Throwable, logger: Logger = LOGGER) {
        if (firstTime(context, failure)) logger.warn(context, failure)
        else logger.debug("{} (repeated): {}", context, failure.toString())
    }

    /** True the first time a given (context, exception) pair is seen; bounded by [MAX_TRACKED]. */
    private fun firstTime(context: String, failure: Throwable): Boolean {
        // At 512 signatures the set is emptied wholesale, so every failure logs in full once more.
        // The size check and clear are not atomic.
        if (reported.size >= MAX_TRACKED) reported.clear()
        return reported.add(signature(context, failure))
    }

    private fun signature(context: String, failure: Throwable): String {
        // The signature covers the exception, its throw site and its root cause (at most 16 levels deep).
        val root = generateSequence(failure) { it.causeOf() }.take(16).last()
        // A null message or missing frame renders as "null", so such failures still share one
        // signature.
        return "$context|${failure.javaClass.name}|${failure.message}|${failure.stackTrace.firstOrNull()}" +
            "|${root.javaClass.name}|${root.stackTrace.firstOrNull()}"
    }

    // stops at a cause that refers to itself
    private fun Throwable.causeOf(): Throwable? = cause?.takeIf { it !== this }
}
