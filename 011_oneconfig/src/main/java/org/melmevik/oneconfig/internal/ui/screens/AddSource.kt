package org.melmevik.oneconfig.internal.ui.screens

/**
 * Declaration order sets each ordinal and the order of entries; reordering changes both.
 */
private enum class AddSource {
    File,
    Modrinth,
    Updates,
}
