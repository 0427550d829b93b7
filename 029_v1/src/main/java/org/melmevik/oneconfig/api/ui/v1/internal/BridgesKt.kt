package org.melmevik.oneconfig.api.ui.v1.internal

import java.util.ServiceLoader
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

private val LOGGER: Logger = LogManager.getLogger("OneConfig/UI")

/**
 * Discovers a UI bridge implementation through [ServiceLoader].
 *
 * Returns the first provider found. When loading fails, or when no provider is present, a warning naming [type] and
 * describing [consequence] is logged and null is returned.
 */
internal fun <T : Any> loadBridge(type: Class<T>, consequence: String): T? {
    val bridge = try {
        // Uses the interface's own class loader instead of the thread context loader. Only the
        // first provider is used, in ServiceLoader's discovery order.
        ServiceLoader.load(type, type.classLoader).asSequence().firstOrNull()
    } catch (t: Throwable) {
        LOGGER.warn("Failed to load ${type.simpleName}; $consequence", t)
        // Returns early so a load failure logs a single warning rather than also logging the "not
        // available" one.
        return null
    }
    if (bridge == null) {
        LOGGER.warn("No ${type.simpleName} is available; $consequence")
    }
    return bridge
}
