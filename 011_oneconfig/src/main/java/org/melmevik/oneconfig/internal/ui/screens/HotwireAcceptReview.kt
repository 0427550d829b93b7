/*
 * Wraps HotwireUpdates.acceptReview as a no-argument callback usable wherever a () -> Unit is
 * expected.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class HotwireAcceptReview : () -> Unit {
    override fun invoke() {
        HotwireUpdates.acceptReview()
    }
}
