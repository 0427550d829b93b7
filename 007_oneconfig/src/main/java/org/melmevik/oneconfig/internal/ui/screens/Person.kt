package org.melmevik.oneconfig.internal.ui.screens

import java.util.UUID
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * uuid must be 32 hex digits without dashes: the first 16 give the high bits and the rest the low
 * bits. Unsigned parsing lets "ffffffffffffffff" become -1.
 */
private class Person(
    val name: String,
    private val roleText: RoleText,
    uuid: String?,
) {
    // Dashless hex UUID if given, otherwise the offline-mode UUID derived from the name.
    val id: UUID = uuid?.let { raw ->
        UUID(
            java.lang.Long.parseUnsignedLong(raw.substring(0, 16), 16),
            java.lang.Long.parseUnsignedLong(raw.substring(16), 16),
        )
    } ?: UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8))

    /**
     * Resolved on every read rather than stored.
     */
    val role: String get() = translated(roleText.key, roleText.fallback)
}
