/*
 * Wraps a HotwireBridge.Plan as a no-argument function; each invocation calls acceptAtNextStart
 * and returns its future.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.util.concurrent.CompletableFuture

private class ToJarPlanLater(private val receiver: HotwireBridge.Plan) : () -> CompletableFuture<HotwireBridge.Result> {
    override fun invoke(): CompletableFuture<HotwireBridge.Result> = receiver.acceptAtNextStart()
}
