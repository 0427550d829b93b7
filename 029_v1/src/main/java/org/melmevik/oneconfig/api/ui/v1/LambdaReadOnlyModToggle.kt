package org.melmevik.oneconfig.api.ui.v1

/**
 * A [ReadOnlyModToggle] backed by lambdas: [enabled] and [reason] are invoked on every read.
 */
class LambdaReadOnlyModToggle(
    private val enabled: () -> Boolean,
    private val reason: () -> String?,
) : ReadOnlyModToggle {

    /**
     * Nothing is cached, so each read reruns the lambda and the value can change between reads.
     */
    override fun isEnabled(): Boolean = enabled()

    override val lockedReason: String?
        get() = reason()
}
