/*
 * Zero-argument callback that forwards each call to dismissReview on the held updates.
 */
package org.melmevik.oneconfig.internal.ui.screens

private class HotwireDismissReview(private val updates: HotwireUpdates) : () -> Unit {
    override fun invoke() = updates.dismissReview()
}
