/*
 * Fragment that inflates a layout containing a GridViewPageLayout and exposes it to callers.
 * onViewCreated runs initView to find that layout and then reports view creation to the analytics
 * helper. initData and setIVideoLayoutListener forward to the layout, so they must be called only
 * after onViewCreated, while mTRTCVideoLayout is set. The other lifecycle overrides call super and
 * then report the event to the same analytics helper.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.trtc.TRTCCloud;

public class TMRoomRendViewFragment extends Fragment {
    /**
     * Null until initView runs from onViewCreated.
     */
    private GridViewPageLayout mTRTCVideoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("TMRoomRendViewFragment onCreateView");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        System.out.println("TMRoomRendViewFragment onViewCreated");
        initView(root);
        // Called after initView so the tracked view already has its layout reference resolved.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, root, savedInstanceState);
    }

    protected void initView(View root) {
        System.out.println("TMRoomRendViewFragment initView");
        mTRTCVideoLayout = root.findViewById(R.id.rtc_room_rend);

    }

    public void initData(String selfUserId, String mUserId, TRTCCloud trtcCloud) {
        // Passes the user ids and the cloud instance on first; the size follows asynchronously
        // through the posted runnable below.
        mTRTCVideoLayout.initData(selfUserId, mUserId, trtcCloud);
        // Size is only known after layout, so pass it on once the view has been measured
        mTRTCVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mTRTCVideoLayout.getWidth();
                int height = mTRTCVideoLayout.getHeight();
                mTRTCVideoLayout.setWidthAndHight(width, height);
            }
        });
    }

    public GridViewPageLayout getmTRTCVideoLayout() {
        return mTRTCVideoLayout;
    }

    public void setIVideoLayoutListener(IVideoLayoutForRoomListener listener) {
        mTRTCVideoLayout.setIVideoLayoutListener(listener);
    }

    /**
     * Subclasses may return another layout, which must still contain rtc_room_rend or initView
     * finds nothing.
     */
    protected int getLayoutId() {
        return R.layout.tm_trtc_fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
