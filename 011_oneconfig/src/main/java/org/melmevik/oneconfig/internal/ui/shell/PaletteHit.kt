package org.melmevik.oneconfig.internal.ui.shell

/** One command-palette candidate. */
internal class PaletteHit(
    val key: String,
    val group: PaletteGroup,
    val title: String,
    val location: String?,
    val icon: String?,
    val open: (ShellNavigation, ShellSearch) -> Unit,
)
