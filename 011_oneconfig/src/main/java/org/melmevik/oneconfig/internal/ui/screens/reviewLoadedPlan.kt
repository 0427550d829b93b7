package org.melmevik.oneconfig.internal.ui.screens

import java.util.concurrent.CompletableFuture

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

/**
 * The tag goes straight to load, and its future is returned unchanged.
 */
private fun reviewLoadedPlan(
    load: (String) -> CompletableFuture<HotwireBridge.JarPlan>,
    planTag: String,
): CompletableFuture<HotwireBridge.JarPlan> = load(planTag)
