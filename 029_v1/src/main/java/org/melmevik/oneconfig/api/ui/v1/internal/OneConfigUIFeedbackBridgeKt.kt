package org.melmevik.oneconfig.api.ui.v1.internal

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Resolved on first access only. A missing provider stays null for the rest of the process.
 */
@ExperimentalOneConfigUiApi
private val loadedFeedbackBridge: OneConfigUIFeedbackBridge? by lazy {
    loadBridge(
        type = OneConfigUIFeedbackBridge::class.java,
        consequence = "the notification centre panel stays empty",
    )
}

/** Returns the OneConfig UI implementation of [OneConfigUIFeedbackBridge] if one is available. */
@ExperimentalOneConfigUiApi
fun feedbackBridge(): OneConfigUIFeedbackBridge? = loadedFeedbackBridge
