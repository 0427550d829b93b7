package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Modifier
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.host.DesignUi

private val LocalFeedbackDepth = staticCompositionLocalOf { 0 }
private val LocalFeedbackOwner = staticCompositionLocalOf<Any?> { null }
private val LocalFeedbackSuppressed = staticCompositionLocalOf { false }

/**
 * Hosts the dialog and toast layers the feedback primitives ([Confirm], [Toasts]) render into.
 *
 * [content] renders first, followed by the confirm host and the toast layer for this scope.
 * Each nested [FeedbackHosts] provides a depth one greater than its parent's.
 *
 * Feedback is scoped to [owner], or, when that is null, to the inherited owner or the current
 * DesignUi screen.
 *
 * Inside [WithoutFeedbackHosts], only [content] is rendered and no hosts are mounted.
 */
@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
fun FeedbackHosts(
    content: @Composable () -> Unit
) {
    FeedbackHosts(null, content)
}

@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
fun FeedbackHosts(
    owner: Any?,
    content: @Composable () -> Unit
) {
    // Suppression is inherited by the whole subtree, so nested hosts below it mount nothing and
    // leave depth and owner unchanged.
    if (LocalFeedbackSuppressed.current) {
        content()
        return
    }

    // The default depth is 0, so the outermost host gets depth 1.
    val depth = LocalFeedbackDepth.current + 1
    val fallbackOwner = rememberFeedbackOwner()
    val scopeOwner = owner ?: fallbackOwner
    val confirmSlot = Confirm.hosts.rememberSlot(false, depth, scopeOwner)
    val toastSlot = Toasts.hosts.rememberSlot(true, depth, scopeOwner)
    CompositionLocalProvider(
        LocalFeedbackDepth provides depth,
        LocalFeedbackOwner provides scopeOwner
    ) {
        // Hosts come after content so that, in a stacking layout, they draw over it.
        content()
        ConfirmHost(confirmSlot)
        ToastHostLayer(toastSlot, Modifier, ToastDefaults.alignment)
    }
}

@InternalDesignUiApi
@ExperimentalDesignUiApi
@Composable
fun WithoutFeedbackHosts(
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalFeedbackSuppressed provides true, content = content)
}

@InternalDesignUiApi
@ExperimentalDesignUiApi
fun releaseFeedback(owner: Any) {
    // Drop the confirm and toast requests scoped to this owner.
    Confirm.release(owner)
    Toasts.release(owner)
}

@Composable
fun feedbackDepth(): Int = LocalFeedbackDepth.current

@Composable
fun feedbackSuppressed(): Boolean = LocalFeedbackSuppressed.current

@Composable
fun rememberFeedbackOwner(): Any? {
    val explicit = LocalFeedbackOwner.current
    // The screen is captured once for this position in the composition and is not re-read if the
    // screen later changes.
    val screen = remember { currentScreen() }
    return explicit ?: screen
}

/**
 * Any failure, including having no host, yields a null owner rather than throwing.
 */
fun currentScreen(): Any? = runCatching { DesignUi.host.screenKey() }.getOrNull()

/**
 * Runs [block] in its own mutable snapshot and applies it. When the current snapshot is
 * read-only, it is detached for the duration of the change so the mutation can be applied
 * globally, and restored afterward.
 */
fun mutateFeedbackState(block: () -> Unit) {
    // A read-only snapshot cannot take a nested mutable snapshot, so the change is made from the
    // global snapshot instead.
    if (Snapshot.current.readOnly) {
        Snapshot.global {
            Snapshot.withMutableSnapshot(block)
        }
    } else {
        Snapshot.withMutableSnapshot(block)
    }
}
