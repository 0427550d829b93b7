/*
 * Adapts a held HotwireBridge.Plan to a no-argument function whose calls run accept on that plan,
 * returning its future.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.util.concurrent.CompletableFuture

/**
 * Bound reference to [HotwireBridge.Plan.accept].
 */
private class HotwireBridgeToJarPlanNow(private val receiver: HotwireBridge.Plan) :
        () -> CompletableFuture<HotwireBridge.Result> {
    override fun invoke(): CompletableFuture<HotwireBridge.Result> = receiver.accept()
}
