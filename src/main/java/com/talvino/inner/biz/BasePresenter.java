/*
 * Base for presenters that hold one view between attachView and detachView. Both constructors set
 * a logger and tag from the runtime class name and take the application context. The isOpen flag,
 * set only by the one-argument constructor, decides whether attachView enables an EventBusConfig
 * for this presenter and detachView disables it. attachView also fetches the HTTP and user-session
 * bridges, so mOkHttpManager and mUserSession stay null until a view has been attached.
 */
package com.talvino.inner.biz;

import android.content.Context;

import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.eventbus.EventBusConfig;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.Event;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.bridge.session.UserSession;

public abstract class BasePresenter<V extends IMvpView> implements Presenter<V> {
    protected L l;
    protected String TAG;
    protected Context mAppContext;
    protected OkHttpManager mOkHttpManager;
    protected UserSession mUserSession;
    private boolean isOpen;
    protected V mvpView;
    private EventBusConfig mEventConf;

    public BasePresenter() {
        l = new L(getClass().getSimpleName());
        TAG = getClass().getSimpleName();
        mAppContext = TMApplication.getContext();
    }

    public BasePresenter(boolean isOpen) {
        l = new L(getClass().getSimpleName());
        TAG = getClass().getSimpleName();
        this.isOpen = isOpen;
        mAppContext = TMApplication.getContext();
    }

    @Override
    public void attachView(V mvpView) {
        try {
            this.mvpView = mvpView;
            if (isOpen) {
                mEventConf = EventBusConfig.getInstance(this);
                mEventConf.enable();
            }
            // Any failed lookup or cast is printed and swallowed, which leaves the affected fields
            // as they were.
            mOkHttpManager = (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
            mUserSession = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", TMApplication.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detachView() {
        this.mvpView = null;
        if (isOpen && mEventConf != null) {
            mEventConf.disable();
        }
    }

    @Override
    public String getName() {
        // Returns an empty string, not null, when no view is attached.
        return mvpView == null ? "" : mvpView.getClass().getSimpleName();
    }


    public void onEventMainThread(Event event) {

    }
}
