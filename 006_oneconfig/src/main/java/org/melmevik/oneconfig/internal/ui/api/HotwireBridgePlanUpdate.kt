/*
 * Adapts a held HotwireBridge to a no-argument function, letting callers run updateHotwire later
 * and receive its result future.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.util.concurrent.CompletableFuture

/**
 * Bound reference to [HotwireBridge.updateHotwire].
 */
private class HotwireBridgePlanUpdate(private val receiver: HotwireBridge) :
        () -> CompletableFuture<HotwireBridge.Result> {
    override fun invoke(): CompletableFuture<HotwireBridge.Result> = receiver.updateHotwire()
}
