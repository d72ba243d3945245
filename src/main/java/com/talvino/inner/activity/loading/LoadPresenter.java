/*
 * Chooses the login or main screen at startup. initData reads the stored user name and calls
 * loadingStart, which calls skip. When a view is attached and focus is set, skip subscribes to SDK
 * initialization events on the bus, and each event runs the login check and navigates once.
 */
package com.talvino.inner.activity.loading;

import android.content.SharedPreferences;

import com.zennoza.library_push.PushService;
import com.zennoza.tm.tminner.android.pojo.viewmodel.SDKInitResult;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LoadPresenter extends BasePresenter<ILoadView>
{
    /**
     * When this is false, skip makes no subscription and no navigation happens.
     */
    private boolean hasFocus = false;
    /**
     * Each focused call to skip replaces this with a new subscription.
     */
    public Disposable subscribe;
    /**
     * This stays null until initData runs, so a check made before then sends the user to login.
     */
    private String lastActiveUserName = null;
    private FTSharedPrefUser sharedPrefUser;
    private SharedPreferences sp;

    public LoadPresenter(boolean isAttached)
    {
        super(isAttached);
        // Gets the shared-preference manager from the bridge registry and keeps its user section.
        sharedPrefUser = ((FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext())).getKDPreferenceUserInfo();
    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        lastActiveUserName = sharedPrefUser.getUserName();
        l.i("sdk 启动,loadPre initData");
        loadingStart(true);
    }

    public void loadingStart(boolean hasFocus)
    {
        this.hasFocus = hasFocus;
        l.i("sdK 启动3,已进入skip");
        // 校验用户是否已登陆，跳转到对应页面
        l.i("createFragment，skip");
        skip();
    }

    private boolean checkUserLogined()
    {
        l.i("checkUserLogined" + lastActiveUserName);
        l.i("createFragment，checkUserLogined");
        // Both parts must be true. An empty name returns false without asking the SDK.
        return GeneralUtils.isNotNullOrEmpty(lastActiveUserName) && MTSDKCore.getDefault().checkLogined(lastActiveUserName);
    }

    /**
     * 跳转到对应页面
     */
    public void skip()
    {
        if (mvpView == null)
        {
            l.i("sdk 启动4,mvpView为空");
            return;
        }
        if (hasFocus)
        {
            // The event's content is never read, so any SDKInitResult posted on the bus starts the
            // check.
            subscribe = MTRxBus.getDefault().tObservable(SDKInitResult.class).subscribe(new Consumer<SDKInitResult>()
            {
                @Override
                public void accept(SDKInitResult result) throws Exception
                {
                    l.i("createFragment sdk启动成功，进入checkUserLogined before");
                    if (checkUserLogined())
                    {
                        l.i("sdk启动成功，进入checkUserLogined after");
                        sp = TMApplication.getContext().getSharedPreferences("loginuser", TMApplication.getContext().MODE_PRIVATE);
                        // If no userid is stored, an empty string is passed to push
                        // initialization.
                        String userid = sp.getString("userid", "");
                        PushService.INSTANCE.init(TMApplication.getContext(), userid);



                        mvpView.skipToMain();
                        l.i("sdk启动成功，进入mainActivity");
                    } else
                    {
                        mvpView.skipToLogin();
                        l.i("sdk启动成功，进入LoginActivity");
                    }
                }
            });
        }
    }

}
