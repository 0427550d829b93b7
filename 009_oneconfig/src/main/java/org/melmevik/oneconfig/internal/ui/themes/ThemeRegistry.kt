package org.melmevik.oneconfig.internal.ui.themes

import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.UITheme

/** The UI's themes: the one in use now is the design kit host's active theme. */
object ThemeRegistry {
    /** The theme in use, or null while the host has none. */
    val activeTheme: UITheme? get() = DesignUi.host.activeTheme
}
