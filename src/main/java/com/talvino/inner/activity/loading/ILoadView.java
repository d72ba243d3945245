/*
 * View contract for the loading screen, which moves on to either login or the main page.
 */
package com.talvino.inner.activity.loading;

import com.talvino.inner.biz.IMvpView;

public interface ILoadView extends IMvpView
{
    /**
     * 跳转到登陆页面
     */
    void skipToLogin();

    /**
     * 跳转到主页面
     */
    void skipToMain();
}
