/*
 * Wraps a HotwireBridge as a no-argument function; each invocation calls updateHotwire and returns
 * its future.
 */
package org.melmevik.oneconfig.internal.ui.api

import java.util.concurrent.CompletableFuture

private class HotwireUpdateRef(private val receiver: HotwireBridge) : () -> CompletableFuture<HotwireBridge.Result> {
    override fun invoke(): CompletableFuture<HotwireBridge.Result> = receiver.updateHotwire()
}
