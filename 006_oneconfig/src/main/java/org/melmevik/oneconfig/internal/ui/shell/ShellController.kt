/*
 * Groups the shell's state holders in one controller; navigation is built from the same search,
 * transitions and layout instances it exposes.
 */
package org.melmevik.oneconfig.internal.ui.shell

internal class ShellController(val warming: Boolean = false) {
    val session = ShellSession()
    val search = ShellSearch()
    val appearance = ShellAppearance()
    val layout = ShellLayout()
    val transitions = ShellTransitions()
    val scroll = ShellScroll()
    /**
     * Property initializers run in declaration order, so this must stay below search, transitions
     * and layout.
     */
    val navigation = ShellNavigation(search, transitions, layout)
    val palette = ShellPalette()

    companion object {
        // Shared instance, used as LocalShell's default value.
        @JvmStatic
        val shared = ShellController()
    }
}
