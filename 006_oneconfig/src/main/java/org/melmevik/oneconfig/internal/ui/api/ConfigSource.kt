package org.melmevik.oneconfig.internal.ui.api

/** Where a [ConfigData] comes from. */
enum class ConfigSource {
    /** A tree registered through OneConfig's config API. */
    OC,
}
