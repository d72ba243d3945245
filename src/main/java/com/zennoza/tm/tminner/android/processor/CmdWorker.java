/*
 * Static helpers that move processor work off the caller's thread with RxJava: requests and plain
 * runnables go to the io scheduler, incoming protocol messages and delayed runnables to the
 * computation scheduler. Each returns at once and hands back no Disposable.
 */
package com.zennoza.tm.tminner.android.processor;

import com.zennoza.tm.tminner.network.codec.TMProtocol;
import com.prirator.android.lib.capability.log.L;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CmdWorker {
    private static L logger = new L(CmdWorker.class.getSimpleName());


    /**
     * Exceptions from doRequest are logged and swallowed, and its RETURN value is discarded, so
     * the caller learns nothing of the outcome.
     */
    public static <T> void doRequest(final AbstractProcessor processor, T data) {
        Single.just(processor).observeOn(Schedulers.io()).subscribe(new Consumer<AbstractProcessor>() {
            @Override
            public void accept(AbstractProcessor processor) throws Exception {
                try {
                    processor.doRequest(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }

    /**
     * Finds the processor for the message's cmd through MTCmd.parse and calls onMessage, catching
     * Throwable, which onMessage declares, and logging it.
     */
    public static <T> void received(final TMProtocol message) {
        Single.just(message).subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(new Consumer<TMProtocol>() {
            @Override
            public void accept(TMProtocol protocol) throws Exception {
                try {
                    MTCmd parse = MTCmd.parse(message.getCmd());
                    parse.getProcessor().onMessage(message);
                } catch (Throwable e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }

    /**
     * Used for uploads and retries; an Exception from run is logged, not rethrown.
     */
    public static void runnable(final Runnable runnable) {
        Single.just(runnable).observeOn(Schedulers.io()).subscribe(new Consumer<Runnable>() {
            @Override
            public void accept(Runnable runnable) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }

    /**
     * Waits delay in unit on the computation scheduler, e.g. 5 and SECONDS runs it five seconds
     * later; there is no catch here, so an exception from run goes to RxJava's global error
     * handler.
     */
    public static void runnableAfter(final Runnable runnable, int delay, TimeUnit unit) {
        Single.timer(delay ,unit, Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long tick) throws Exception {
                runnable.run();
            }
        });
    }
}
