package com.talvino.inner.activity.base;

import android.content.Context;
import android.os.Bundle;

import com.talvino.inner.biz.BasePresenter;

/**
 * 带 presenter 的界面基类: 在 NewBaseActivity 建好界面之后调用 initData, 销毁时解除 presenter 与界面的绑定.
 */
public abstract class BaseActivity<V extends BasePresenter> extends NewBaseActivity {

    public V presenter;

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        // 状态栏自己处理的界面没有建好布局, 不在这里加载数据
        if (!isDoStatusBarSelf() && !isFinishing()) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
