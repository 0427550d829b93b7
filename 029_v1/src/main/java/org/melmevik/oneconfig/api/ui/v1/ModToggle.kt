package org.melmevik.oneconfig.api.ui.v1

/**
 * The mod toggle interface as it stood in 1.4.0, kept so mods compiled against it still register through
 * [ModToggles.register].
 */
@Deprecated(
    "Moved to org.melmevik.oneconfig.api.toggle.v1.ModToggle",
    ReplaceWith("ModToggle", "org.melmevik.oneconfig.api.toggle.v1.ModToggle"),
)
interface ModToggle : org.melmevik.oneconfig.api.toggle.v1.ModToggle
