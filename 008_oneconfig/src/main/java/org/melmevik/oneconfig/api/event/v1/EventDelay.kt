package org.melmevik.oneconfig.api.event.v1

import org.melmevik.oneconfig.api.event.v1.invoke.EventHandler

/** Runs a task after a number of events of one class. */
object EventDelay {
    /** Runs [task] on the [count]th event of [cls] from now (at once when [count] is below 1). */
    @JvmStatic
    fun <E : Any> of(cls: Class<E>, count: Int, task: Runnable) {
        if (count < 1) {
            task.run()
            return
        }
        var left = count
        EventHandler.ofRemoving(cls) {
            if (--left > 0) return@ofRemoving false
            task.run()
            true
        }.register()
    }
}
