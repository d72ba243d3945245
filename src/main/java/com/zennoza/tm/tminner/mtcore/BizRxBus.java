/*
 * Process-wide event bus that hands notices from any thread to a single subscriber on the Android
 * main thread. getDefault lazily builds the one instance, and its constructor wires a buffered
 * Flowable and captures its emitter. post pushes notices into that emitter, and the consumer
 * forwards each one to whichever IBizNotice setSubscriber last installed. A post is dropped and
 * returns false when no subscriber is set or the emitter is not yet available.
 */
package com.zennoza.tm.tminner.mtcore;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.prirator.android.lib.capability.log.L;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BizRxBus {
    private static volatile BizRxBus defaultInstance;
    private final L logger = new L(getClass().getSimpleName());
    private FlowableEmitter<BizMtNotice> emitter;
    private IBizNotice subscriber = null;

    private BizRxBus(){
        // The emitter is captured on a computation thread only after subscription, so just after
        // construction it can still be null and post returns false.
        Flowable.create(new FlowableOnSubscribe<BizMtNotice>() {
            @Override
            public void subscribe(FlowableEmitter<BizMtNotice> e) throws Exception {
                // serialized: processors post from several computation threads at once
                emitter = e.serialize();
            }
        }, BackpressureStrategy.BUFFER)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<BizMtNotice>() {
            @Override
            public void accept(BizMtNotice bizInfoEvent) throws Exception {
                // The subscriber is checked again here because it may be replaced or cleared
                // between post and main-thread delivery.
                if (subscriber != null && bizInfoEvent != null){
                    subscriber.onBizNotice(bizInfoEvent);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.error("BizRxBus error" + throwable.getMessage());
            }
        });
    }

    public void setSubscriber(IBizNotice subscriber) {
        this.subscriber = subscriber;
    }

    public boolean post(BizMtNotice model){
        if (subscriber != null && emitter !=null && !emitter.isCancelled() && model.getModel()!=null){
            emitter.onNext(model);
            return true;
        }
        return false;
    }

    /**
     * Wraps a bare model with type UNKNOWN; this still returns false when that model is null.
     */
    public boolean post(AbstractModel model){
        return post((new BizMtNotice(MTBIZTYPE.UNKNOWN,model)));
    }

    public static BizRxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (BizRxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new BizRxBus();
                }
            }
        }
        return defaultInstance;
    }
}
