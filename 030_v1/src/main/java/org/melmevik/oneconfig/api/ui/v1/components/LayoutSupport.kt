package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.design.ui.host.DesignUi

/**
 * Resolves a localisation [key] through [DesignUi.host].
 *
 * If the lookup throws or yields no string, falls back to [fallback], formatted with [args]
 * when any are given.
 */
fun layoutString(key: String, fallback: String, vararg args: Any): String = runCatching {
    // Formatting only when args exist keeps a literal '%' in an argless fallback from throwing.
    DesignUi.host.translate(key, *args)
}.getOrNull() ?: if (args.isEmpty()) fallback else fallback.format(*args)
