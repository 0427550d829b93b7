package org.melmevik.oneconfig.internal.ui.components

/**
 * A snapshot of the shell's current entry transition: how far along it is and where its
 * content should scale from.
 */
class ShellTransition(
    private val progressProvider: () -> Float,
    private val alphaProvider: () -> Float,
    val hiddenScale: Float,
) {
    /** Current content alpha. */
    val alpha: Float get() = alphaProvider()

    /** Current content scale, going from [hiddenScale] to 1 as the transition progresses. */
    val scale: Float get() = hiddenScale + (1f - hiddenScale) * progressProvider()
}
