/*
 * Wraps HotwireUpdates.dismissReview as a no-argument callback usable wherever a () -> Unit is
 * expected.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class HotwireDismissReview : () -> Unit {
    override fun invoke() {
        HotwireUpdates.dismissReview()
    }
}
