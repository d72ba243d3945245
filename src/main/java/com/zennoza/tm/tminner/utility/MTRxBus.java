/*
 * Holds one process-wide serialized PublishSubject: post pushes non-null events into it, and
 * tObservable filters that same stream by class, so a subscriber sees only the events posted after
 * it subscribes.
 */
package com.zennoza.tm.tminner.utility;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 向 UI 分发 SDK 事件的总线, 按类型订阅.
 */
public class MTRxBus {
    private static volatile MTRxBus defaultInstance;
    /**
     * toSerialized lets post be called from several threads at once without breaking the subject's
     * rule of one onNext call at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private MTRxBus() {
    }

    public static MTRxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (MTRxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MTRxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object event) {
        if (event != null) {
            bus.onNext(event);
        }
    }

    public <T> Observable<T> tObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
