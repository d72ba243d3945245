/*
 * Base fragment that inflates its layout once and caches the root view, so a recreated view
 * hierarchy reuses the same views and keeps their state. On first inflation, and only while the
 * host activity exists and is not finishing, it runs the subclass hooks in a fixed order: views,
 * header, listeners, then data. Lifecycle and visibility callbacks are forwarded to the analytics
 * trackers. Helpers start activities with optional extras, and onDestroy detaches the presenter
 * and cancels HTTP requests tagged with this class's simple name.
 */
package com.talvino.inner.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prirator.android.lib.capability.log.L;
import com.talvino.inner.R;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.BasePresenter;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment<V extends BasePresenter> extends Fragment
        implements CreateInit, PublishActivityCallBack, View.OnClickListener, TMActionBar.TMActionBarListener {

    /**
     * Nothing in this class assigns it; when it is still null, onDestroy skips the detach call.
     */
    public V presenter;

    protected RequestManager mGlideManager;
    protected L l = new L(getClass().getSimpleName());

    protected View mRoot = null;
    public TMActionBar mHeader;
    /**
     * Used as the request tag in onDestroy, so only requests tagged with this exact simple class
     * name are cancelled.
     */
    public final String TAG = this.getClass().getSimpleName();

    public @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout; later calls, such as after the fragment returns from
        // the back stack, reuse the cached root and skip every init hook.
        if (mRoot == null) {
            mRoot = inflater.inflate(getLayoutId(), container, false);
            // The root is already cached at this point, so if the activity is gone now, later
            // calls take the else branch and the init hooks never run for this instance.
            if (getActivity() == null || getActivity().isFinishing()) {
                return mRoot;
            }
            // Glide requests made through this manager follow this fragment's lifecycle.
            mGlideManager = Glide.with(this);
            initViews(getActivity(), mRoot);
            // Runs after initViews and before initListeners, so the header and its listener exist
            // by the time listeners and data are set up.
            initHeaderView(mRoot);
            initListeners();
            initData();
        } else {
            // A view can have only one parent, and adding the cached root to the new container
            // while it is still attached elsewhere throws IllegalStateException.
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        return mRoot;
    }

    private void initHeaderView(View headerView) {
        // The header is optional; layouts without R.id.sf_header get no label and no header
        // listener.
        mHeader = (TMActionBar) headerView.findViewById(R.id.sf_header);
        if (mHeader != null) {
            setHeader();
            mHeader.setTMActionBarListener(this);
        }
    }

    /**
     * Assumes mHeader is non-null, which initHeaderView checks before calling it; any other caller
     * or override must check too.
     */
    public void setHeader() {
        mHeader.setActionLeftTxt(getLeftTxt());
    }

    @Override
    public void onClick(View v) {
        // Overrides should call super, or their clicks are no longer reported to the tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        // The match is on the simple class name, so any class named ChatListActivity gets NEW_TASK
        // and CLEAR_TOP, which clears activities above an existing instance instead of stacking a
        // new one.
        if (cls.getSimpleName().equals("ChatListActivity")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (null != extras) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so getName() must return the same value in both calls
        // for the page timing to match up.
        MobclickAgent.onPageStart(this.getName());
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getName());
    }

    @Override
    public void startActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        // Unlike startActivity, only CLEAR_TOP is added here, with no NEW_TASK.
        if (cls.getSimpleName().equals("ChatListActivity")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (null != extras) {
            intent.putExtras(extras);
        }
        // The Fragment overload delivers the result to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode);

    }

    public void startActForResultBackToAct(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (cls.getSimpleName().equals("ChatListActivity")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (null != extras) {
            intent.putExtras(extras);
        }
        // This launches through the host activity, so the result reaches the activity's
        // onActivityResult rather than this fragment's, and the fragment must be attached when
        // this is called.
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        // Any failure in the detach call or the bridge lookup is caught and printed, so
        // super.onDestroy still runs.
        try {
            if (this.presenter != null) {
                this.presenter.detachView();
            }
            OkHttpManager okHttpBridge = (OkHttpManager) BridgeFactory.getBridge(
                    "com.talvino.inner.HTTP", TMApplication.getContext());
            // 清除所有与当前页面绑定的网络请求
            okHttpBridge.cancelActivityRequest(TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    public String getLeftTxt(){
        // The default empty label is passed to the header by setHeader; subclasses override this
        // to show text.
        return "";
    }

    /**
     * Fragments without listeners or header buttons of their own keep these empty defaults.
     */
    @Override
    public void initListeners() {
    }

    @Override
    public void leftBtnClick() {
    }

    @Override
    public void rightBtnClick() {
    }

    @Override
    public void finishBtnClick() {
    }

    @Override
    public void secRightClick() {
    }


    @Override
    public boolean isFragmentActivity() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this,view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
