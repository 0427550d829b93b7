/*
 * Looks up the components bridge once and hands it out, throwing when none loaded.
 */
@file:JvmName("OneConfigUIComponentsBridgeKt")

package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

@ExperimentalOneConfigUiApi
private val loadedBridge: OneConfigUIComponentsBridge? by lazy {
    // lazy runs this lookup on first access only and caches a null result too, so failures are
    // never retried.
    loadBridge(OneConfigUIComponentsBridge::class.java, "OneConfig UI components cannot be used")
}

@ExperimentalOneConfigUiApi
fun componentsBridge(): OneConfigUIComponentsBridge =
    loadedBridge ?: error("No OneConfigUIComponentsBridge is available; OneConfig UI components cannot be used")
