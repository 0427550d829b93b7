/*
 * Adapts a held HotwireBridge.Plan to a no-argument function; every invocation calls
 * acceptAtNextStart on that plan and returns its future.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.util.concurrent.CompletableFuture

/**
 * Bound reference to [HotwireBridge.Plan.acceptAtNextStart].
 */
private class HotwireBridgeToJarPlanLater(private val receiver: HotwireBridge.Plan) :
        () -> CompletableFuture<HotwireBridge.Result> {
    override fun invoke(): CompletableFuture<HotwireBridge.Result> =
            receiver.acceptAtNextStart()
}
