package org.melmevik.oneconfig.utils.v1

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/**
 * OneConfig's background threads (daemons), for work that must stay off the game's render thread.
 */
object Multithreading {
    private val count = AtomicInteger()
    private val executor: ExecutorService = Executors.newCachedThreadPool { task ->
        Thread(task, "OneConfig Worker ${count.incrementAndGet()}").apply { isDaemon = true }
    }

    /** Runs [task] on a background thread. */
    @JvmStatic
    fun submit(task: Runnable): Future<*> = executor.submit(task)
}
