package org.melmevik.design.ui.internal.components

/**
 * Supplies the alpha and scale of a shell's enter/exit transition from lambdas, so they are read
 * on each access.
 */
internal class ShellTransition(
    private val progressProvider: () -> Float,
    private val alphaProvider: () -> Float,
    val hiddenScale: Float,
) {
    /** Current alpha, as given by the alpha provider. */
    val alpha: Float get() = alphaProvider()

    /**
     * Interpolates from [hiddenScale] to 1 by the current progress.
     */
    val scale: Float get() = hiddenScale + (1f - hiddenScale) * progressProvider()
}
