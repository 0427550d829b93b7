package org.melmevik.design.ui.components

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.mutableStateListOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.host.PolyToast

@ExperimentalDesignUiApi
object Toasts {
    private val nextId = AtomicLong()
    internal val queue = mutableStateListOf<Toast>()
    private val fallbacks = CopyOnWriteArrayList<PolyToast>()
    internal val hosts = HostStack(::release)

    @JvmStatic
    fun show(
        text: String,
        tone: StatusTone = StatusTone.Info,
        durationMillis: Long = 4_000L,
        style: ToastStyle? = null,
    ): ToastHandle {
        val owner = currentScreen()
        // Only owners registered in the host stack draw the queue; anything else goes to the
        // platform host.
        if (owner != null && hosts.hosts(owner)) {
            val toast = Toast(text, tone, durationMillis, owner, style)
            mutateFeedbackState { queue.add(toast) }
            return ToastHandle(toast, null)
        }

        // If the host returns null, the handle has nothing to dismiss and never reports showing.
        val fallback = DesignUi.host.showToast(text, tone, durationMillis) ?: return ToastHandle(null, null)
        // Pruning finished fallbacks here keeps the list from growing on every call.
        fallbacks.removeIf { !it.isShowing }
        fallbacks.add(fallback)
        return ToastHandle(null, fallback)
    }

    @JvmStatic
    fun dismissAll() {
        mutateFeedbackState { queue.forEach(Toast::close) }
        // The CopyOnWriteArrayList iterator walks a snapshot, so removing during the loop never
        // throws.
        val iterator = fallbacks.iterator()
        while (iterator.hasNext()) {
            val toast = iterator.next()
            fallbacks.remove(toast)
            toast.dismiss()
        }
    }

    internal fun remove(toast: Toast) {
        mutateFeedbackState { queue.remove(toast) }
    }

    internal fun release(owner: Any) {
        // Drops the owner's toasts at once, skipping their exit animation.
        mutateFeedbackState { queue.removeAll { toast ->
            toast.owner === owner
        } }
    }

    internal class Toast(
        val text: String,
        val tone: StatusTone,
        durationMillis: Long,
        val owner: Any?,
        val style: ToastStyle? = null,
    ) {
        val id = nextId.incrementAndGet()
        /**
         * A zero or negative duration means the toast never expires by itself.
         */
        val persistent = durationMillis <= 0L
        var remainingMillis = durationMillis
        /**
         * Starting at false with target true makes the toast animate in when first drawn.
         */
        val visibility = MutableTransitionState(false).apply { targetState = true }

        fun close() {
            visibility.targetState = false
        }
    }
}
