/*
 * Exposes keybindCountLabel as an (Int) -> String function object.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal object KeybindCountLabelFunction : (Int) -> String {
    override fun invoke(count: Int) = keybindCountLabel(count)
}
