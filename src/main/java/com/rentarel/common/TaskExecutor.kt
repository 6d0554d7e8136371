package com.rentarel.common

import com.rentarel.strings.StringDecoder
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs background work on one shared thread pool. Callers hand over a Runnable and get no result
 * or failure signal back.
 */
internal object TaskExecutor {
    private var executor: ThreadPoolExecutor = run {
        // Pool size comes from the CPU count: with 4 processors the maximum is 9 threads and the
        // core is 8. Because the queue holds at most 1000 tasks, a ninth thread starts only once
        // the queue is full. A task that arrives while 9 threads are busy and 1000 are queued goes
        // to the rejection handler below.
        val maxPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1
        val queueCapacity = 1000
        val keepAliveTime = 60L
        val threadNamePrefix = StringDecoder.decode("", "")
        val unit = TimeUnit.SECONDS

        ThreadPoolExecutor(
            maxPoolSize - 1,
            // 核心线程数
            maxPoolSize,
            // 最大线程数
            keepAliveTime,
            // 空闲线程存活时间
            unit,
            // 时间单位
            LinkedBlockingDeque(queueCapacity),
            // 任务队列
            Executors.defaultThreadFactory(),
            // 线程工厂
            object : ThreadPoolExecutor.AbortPolicy() {
                override fun rejectedExecution(r: Runnable?, e: ThreadPoolExecutor) {
                    // 队列已满时静默丢弃任务
                }
            }

        )
    }

    @JvmStatic
    fun execute(command: Runnable) {
        // Returns at once, whether the task was queued, started or dropped.
        executor.execute(command)
    }
}
