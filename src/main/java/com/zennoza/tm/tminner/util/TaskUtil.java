/*
 * Holds four static scheduled executors that route background work by kind: requests, responses,
 * friend responses and messages. initialize must run first; before that the execute methods drop
 * their task and the schedule methods throw NullPointerException. All delayed and periodic work
 * goes to the request pool. getId hands out process-wide increasing ids.
 */
package com.zennoza.tm.tminner.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步执行管理
 */
public class TaskUtil {
    private static ScheduledExecutorService threadReq = null;    // 请求线程池
    private static ScheduledExecutorService threadRsp = null;    // 反馈线程池
    private static ScheduledExecutorService threadFriend = null;    // 好友反馈线程池
    private static ScheduledExecutorService threadMessage;    // 消息线程池
    private static final AtomicLong ID = new AtomicLong(0L);

    private TaskUtil(){}

    // 初始化线程
    public static void initialize(ScheduledExecutorService rsp) {
        // The request and friend pools get one thread each, so their tasks run one at a time; the
        // message pool gets two, so two message tasks can overlap.
        threadReq = Executors.newScheduledThreadPool(1);
        threadFriend = Executors.newScheduledThreadPool(1);
        threadMessage = Executors.newScheduledThreadPool(2);
        // The response pool comes from the caller rather than being created here, so its size and
        // shutdown are the caller's concern.
        threadRsp = rsp;
    }

    // 好友反馈线程池发送
    public static void executeFriendRsp(Runnable cmd) {
        if (null != threadFriend) {
            threadFriend.execute(cmd);
        }
    }

    // 消息线程池发送
    public static void executeMessageRsp(Runnable cmd) {
        if (null != threadMessage) {
            threadMessage.execute(cmd);
        }
    }

    // 请求线程池发送
    public static void executeReq(Runnable cmd) {
        if (null != threadReq) {
            threadReq.execute(cmd);
        }
    }

    // 反馈线程池发送
    public static void executeRsp(Runnable cmd) {
        if (null != threadRsp) {
            threadRsp.execute(cmd);
        }
    }

    // 请求线程池发送延迟任务
    public static ScheduledFuture<?> schedule(Runnable cmd,
                                              long delay, TimeUnit unit) {
        return threadReq.schedule(cmd, delay, unit);
    }

    // 请求线程池发送延迟任务
    public static <V> ScheduledFuture<V> schedule(Callable<V> command, long delay,
                                                  TimeUnit unit) {
        return threadReq.schedule(command, delay, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // The request pool has one thread, so a periodic task that overruns its period delays its
        // own next run and every other request task; runs of one task never overlap.
        return threadReq.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return threadReq.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    // 获取唯一ID
    public static long getId() {
        // getAndIncrement is atomic, so concurrent callers never receive the same id; the first id
        // is 0 and the counter restarts with each process.
        return ID.getAndIncrement();
    }

}
