package org.melmevik.oneconfig.api.ui.v1.internal

/**
 * Returns [modId] trimmed, without a trailing `.json` and lower-cased.
 */
internal fun normaliseModId(modId: String): String = modId.trim().removeSuffix(".json").lowercase()

/**
 * Returns the keys under which [modId] may be looked up: the id itself, the id without `.json`, the part before the
 * first `/`, and that part without `.json`. Each key is trimmed and lower-cased, and duplicates are removed.
 */
internal fun modIdKeys(modId: String): Sequence<String> = sequenceOf(
    modId,
    modId.trim().removeSuffix(".json"),
    modId.substringBefore('/'),
    modId.substringBefore('/').trim().removeSuffix(".json"),
).map { it.trim().lowercase() }.distinct()
