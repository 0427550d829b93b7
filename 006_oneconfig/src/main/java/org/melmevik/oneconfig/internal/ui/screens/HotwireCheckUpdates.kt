/*
 * Zero-argument callback that forwards each call to check on the held updates.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class HotwireCheckUpdates(private val updates: HotwireUpdates) : () -> Unit {
    override fun invoke() = updates.check()
}
