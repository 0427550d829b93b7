/*
 * Zero-argument callback that forwards each call to acceptReview on the held updates.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class HotwireAcceptReview(private val updates: HotwireUpdates) : () -> Unit {
    override fun invoke() = updates.acceptReview()
}
