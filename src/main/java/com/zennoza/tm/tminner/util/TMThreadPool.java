/*
 * ThreadPoolExecutor subclass whose constructor hands all six arguments, including the work queue
 * and thread factory, straight to the superclass without adding behavior.
 */
package com.zennoza.tm.tminner.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TMThreadPool extends ThreadPoolExecutor {

    /**
     * Sizing values held as statics; the constructor does not read them, so callers pass their own
     * sizes explicitly.
     */
    private static int corePoolSize = 3;//核心线程池数量
    private static int maximumPoolSize = 10;//最大线程池数量
    private static long keepAliveTime = 5;//keepAliveTime   表示线程没有任务执行时最多保持多久时间会终止
    private static TimeUnit unit = TimeUnit.SECONDS;//unit  参数keepAliveTime的时间单位
    private static TMThreadPool instance = null;

    public static TMThreadPool getInstance() {
        if (instance == null) {

            synchronized (TMThreadPool.class) {

            }
        }
        return instance;
    }

    public TMThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

}
