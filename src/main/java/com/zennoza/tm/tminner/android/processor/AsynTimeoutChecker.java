/*
 * Tracks pending asynchronous requests by id and, once a second on an RxJava computation thread,
 * counts each one down to decide whether to retry it or report a timeout. Callers register an
 * AsynContent with addAsynContent and take it out with removeContent; whatever is still present
 * when its countdown ends goes to its command's processor through MTCmd. The singleton starts its
 * timer on first access, and every map operation holds the map's lock, so ticks, registrations and
 * reset do not interleave.
 */
package com.zennoza.tm.tminner.android.processor;

import com.zennoza.tm.tminner.network.nio.TimeOutListener;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 超时异步检测作用
 */
public final class AsynTimeoutChecker {
    private final L logger = new L(getClass().getSimpleName());
    /**
     * volatile lets the double-checked creation in getDefault publish a fully built instance.
     */
    private static volatile AsynTimeoutChecker defaultInstance;

    /**
     * Handle to the running one-second interval; null or disposed means startTimer will build a
     * new one.
     */
    private Disposable timerDisposable = null;

    /**
     * Keyed by request id; adding an id already present replaces its entry.
     */
    ConcurrentHashMap<String, AsynContent> linkedHashMap = new ConcurrentHashMap<>();

    private TimeOutListener timeOutListener;

    /**
     * Starting here means ticks begin as soon as getDefault is first called.
     */
    private AsynTimeoutChecker() {

        startTimer();
    }

    public TimeOutListener getTimeOutListener() {
        return timeOutListener;
    }

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public static AsynTimeoutChecker getDefault() {
        if (defaultInstance == null) {
            synchronized (AsynTimeoutChecker.class) {
                if (defaultInstance == null) {
                    defaultInstance = new AsynTimeoutChecker();
                }
            }
        }

        return defaultInstance;
    }

    public synchronized void addAsynContent(String id, AsynContent asynContent) {
        synchronized (linkedHashMap) {
            linkedHashMap.put(id, asynContent);
        }
    }

    /**
     * Before clearing, fires onTimeout only for Message and GroupMessage entries; every other
     * pending entry, Sync included, is dropped with no callback.
     */
    public synchronized void reset() {
        synchronized (linkedHashMap) {
            logger.info("CheckerMess  reset:");
            doWithLinkMap();
            linkedHashMap.clear();
        }
    }

    private void doWithLinkMap() {
        // An exception ends the walk quietly, leaving later entries without a callback; reset
        // still clears them all.
        try {
            Iterator iterator = linkedHashMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry kentry = (Map.Entry) iterator.next();

                AsynContent asynContent = (AsynContent) kentry.getValue();
                if (asynContent.cmd.equals("Message") || asynContent.cmd.equals("GroupMessage")) {
                    MTCmd parse = MTCmd.parse(asynContent.cmd);
                    parse.getProcessor().onTimeout(asynContent.parameter);
                }
            }
        } catch (Exception e) {
            // 正常退出
        }
    }


    public synchronized AsynContent findContent(String id) {

        synchronized (linkedHashMap) {
            return linkedHashMap.get(id);
        }
    }

    public synchronized AsynContent removeContent(String id) {

        synchronized (linkedHashMap) {
            return linkedHashMap.remove(id);
        }
    }

    /**
     * Each tick decrements every entry's timeout, and a retry is used only when it hits exactly
     * zero. With the default AsynContent (timeout 30, retrys 1) the 30th tick makes retrys 0, so
     * onTimeout runs and the entry is removed; with retrys 2 the 30th tick resets timeout to
     * defaultTimeout and redoes the request, and the 60th times out. An entry needs a positive
     * starting timeout to ever reach zero.
     */
    private void check() {
        synchronized (linkedHashMap) {
            try {
                Iterator iterator = linkedHashMap.entrySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    final Map.Entry kentry = (Map.Entry) iterator.next();

                    final AsynContent asynContent = (AsynContent) kentry.getValue();

                    if (--asynContent.timeout == 0) {
                        if (--asynContent.retrys <= 0) {

                            // Sync entries carry a Long parameter and go to the timeOutListener
                            // instead of a processor; with no listener set they are removed with
                            // no callback.
                            if (asynContent.cmd.equals("Sync")) {
                                if (timeOutListener != null) {
                                    logger.info("TimeoutCheckerSync timeOutListener" + asynContent.parameter);
                                    timeOutListener.doSyncTimeOut((Long) asynContent.parameter);
                                }
                            } else {
                                // 核心的处理
                                logger.info("CheckerMess  timeOutListener" + asynContent.cmd);

                                MTCmd parse = MTCmd.parse(asynContent.cmd);
                                parse.getProcessor().onTimeout(asynContent.parameter);
                            }

                            // Removing through the iterator is allowed for this map and lets the
                            // walk continue.
                            iterator.remove();
                        } else {
                            // 重新请求
                            asynContent.timeout = asynContent.defaultTimeout;
                            logger.info("TimeoutChecker  redoRequest" + asynContent.cmd);


                            // The redo runs later on an io thread, outside this locked loop; the
                            // key passed is the id the entry was registered under, and the entry
                            // stays in the map for another countdown.
                            CmdWorker.runnable(new Runnable() {
                                @Override
                                public void run() {
                                    MTCmd parse = MTCmd.parse(asynContent.cmd);
                                    parse.getProcessor().redoRequest((String) kentry.getKey(), asynContent.parameter);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // 发生异常之后，重启定时器
                startTimer();

                // startTimer only builds a new interval if the current one is null or disposed;
                // entries after the failing one wait for the next tick.
                e.printStackTrace();
                logger.error(e);
            }
        }
    }

    public void startTimer() {

        if (GeneralUtils.isNotNull(timerDisposable) && !timerDisposable.isDisposed()) {
            logger.info("timer is running ");
            return;
        }

        timerDisposable = Flowable.interval(1L, TimeUnit.SECONDS, Schedulers.computation()) //定时的间隔时间1s
                .observeOn(Schedulers.computation()) //子线程调用耗时操作
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() { //回调
                    @Override
                    public void accept(Long tick) throws Exception { //accept的参数是interval的当前值
                        check();
                    }
                }, new Consumer<Throwable>() { //发生错误
                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.error("timer checker error");
                        // Clearing the field after disposing lets the next startTimer call create
                        // a fresh interval.
                        if (!timerDisposable.isDisposed()) {
                            timerDisposable.dispose();
                            timerDisposable = null;
                        }

                    }
                }, new Action() { //正常完成结束
                    @Override
                    public void run() throws Exception {
                        logger.info("timer checker finished");
                    }
                });

    }

}
