/*
 * Runs tasks on one worker thread with a queue of ten. Under the default policy, a twelfth task
 * submitted while one runs and ten wait is rejected with RejectedExecutionException.
 */
package com.zennoza.library_push.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadUtil {
    private val POOL = ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue(10))

    val executor: ExecutorService
        get() = POOL
}
