/*
 * Wraps HotwireUpdates.check as a no-argument callback usable wherever a () -> Unit is expected.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class HotwireCheckUpdates : () -> Unit {
    override fun invoke() {
        HotwireUpdates.check()
    }
}
