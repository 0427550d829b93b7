package org.melmevik.oneconfig.internal.ui.components.effect

import org.melmevik.oneconfig.internal.ui.components.picker.normalizeIds

/** Trims, lowercases and namespaces [id] to `namespace:path` (defaulting the namespace to `minecraft`). */
fun normalizeEffectId(id: String): String {
    val trimmed = id.trim().lowercase()
    // Empty and already-namespaced ids pass through unprefixed. For example, " Speed " becomes
    // "minecraft:speed" and "Mod:Foo" becomes "mod:foo".
    if (trimmed.isEmpty() || ':' in trimmed) return trimmed
    return "minecraft:$trimmed"
}

/** [normalizeEffectId] applied to [ids], then passed through [normalizeIds]. */
fun normalizeEffectIds(ids: Iterable<String>): List<String> = normalizeIds(ids.map(::normalizeEffectId))
