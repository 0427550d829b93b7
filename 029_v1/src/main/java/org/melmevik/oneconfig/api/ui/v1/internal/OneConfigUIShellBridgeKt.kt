package org.melmevik.oneconfig.api.ui.v1.internal

/**
 * Cached once, null included. If no provider was found, every later shellBridge() call throws
 * IllegalStateException.
 */
private val loadedShellBridge: OneConfigUIShellBridge? by lazy {
    loadBridge(
        type = OneConfigUIShellBridge::class.java,
        consequence = "OneConfig option layout cannot be used",
    )
}

/** Returns the loaded shell bridge, or throws [IllegalStateException] when none is available. */
fun shellBridge(): OneConfigUIShellBridge = checkNotNull(loadedShellBridge) {
    "No OneConfigUIShellBridge is available; OneConfig option layout cannot be used"
}
