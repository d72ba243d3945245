/*
 * Shows a host's remote video with a doodle overlay and a vertical list of marked on-mic audience
 * members, along with host and audience audio and speaking icons. Static start helpers add the
 * fragment to an activity container with either a host or an audience callback. onViewCreated
 * reads the host and local IDs, binds views, fills the list and takes the TRTCCloud from whichever
 * callback was set. After that, outside events drive updateArVideoStatus, updateArAudioStatus,
 * updateArAudioVolume, updateArSingleInfo and updateMarkingUser. Most of these rebuild the list
 * from RemoteUserConfigHelper's config list filtered by markUserIds. The static isSwitchable flag
 * is shared by every instance.
 */
package com.tencent.liteav.demo.trtc.tm.ar;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;
import com.tencent.liteav.demo.trtc.utils.ARColorManager;
import com.tencent.liteav.demo.trtc.utils.ArColorBean;
import com.tencent.liteav.demo.trtc.widget.videolayout.Utils;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Acts as the host view or the audience view depending on which callback setter ran before
 * onViewCreated, since the TRTCCloud is read only there.
 */
public class ARFragment extends Fragment implements View.OnClickListener, DisappearingDoodleView.DoodleViewCallBack {
    public static final  String TAG = ARFragment.class.getSimpleName();
    private EGLContext context;
    private int        width;
    private int        height;
    /**
     * Copied from mARView on the first touch while drawing is allowed; zero means the size has not
     * been captured yet.
     */
    private float      mARViewWidth;
    private float      mARViewHeight;
    private int        textureID;
    /**
     * The host's user ID from the "hostID" argument; it routes events to the host widgets instead
     * of the list and is left out of the list.
     */
    private String     masterID;
    private String     userID;
    /**
     * Null until onViewCreated, and stays null if neither callback was set; every use is
     * null-checked.
     */
    private TRTCCloud  mTrtcCloud;
    private TXCloudVideoView mARView;

    private RecyclerView     recyclerView;
    private RtcAudienceRecycleAdapter recycleAdapter;
    private TextView arHostTv;
    private ImageView arAudioIv;
    /**
     * Static, so all instances share it; setHostRemoteView and onDestroy set it back to true, and
     * only setSwitchable can set it false.
     */
    public static boolean isSwitchable = true;

    public static boolean isSwitchable() {
        return isSwitchable;
    }

    public static void setSwitchable(boolean switchable) {
        isSwitchable = switchable;
    }

    /**
     * Maps a speaking level to its drawable; the keys must match the levels produced by the 50
     * threshold in updateHostSpeakerStatus, or get returns null.
     */
    private HashMap<Integer, Integer> mSpeakeStatusMap = null;

    private ImageView mIvFrozenScreenBg;
    private DisappearingDoodleView   mDoodleView;
    private boolean mAudienceCanDraw = false;
    private ARFragmentCallBack      arFragmentCallBack;
    private AudienceDrawCallBack    audienceDrawCallBack;
    /**
     * Keys are the user IDs allowed in the list; the adapter holds the same map reference, so
     * replacing this field requires passing it to the adapter again.
     */
    private Map<String,Integer> markUserIds = new HashMap<String,Integer>();

    private boolean                 mNeedScanARViewSize = false;//是否需要在 onResume 时调整画面大小
    public boolean mActivityPaused = false;
    float x = 0.0F;
    float y = 0.0F;
    private int minimumTime = 30;
    private long lastTime = 0L;


    /**
     * Puts both IDs in the arguments bundle, so they survive fragment recreation and are read back
     * in onViewCreated under the same keys.
     */
    public static ARFragment newInstance(String hostID, String userId) {

        Bundle args = new Bundle();
        args.putString("hostID", hostID);
        args.putString("userID", userId);
        ARFragment fragment = new ARFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The context must be a FragmentActivity or the cast throws. commitAllowingStateLoss lets the
     * add run after state was saved. The callback is stored on the instance, not in the bundle, so
     * it is not restored if the system recreates the fragment.
     */
    public static ARFragment startHostARFragment(Context context, int containerViewId, String hostID, String userId,
                                                 ARFragmentCallBack arFragmentCallBack) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ARFragment fragment = ARFragment.newInstance(hostID, userId);
        fragment.setARFragmentCallBack(arFragmentCallBack);
        ft.add(containerViewId, fragment);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Same as the host helper, but the audience callback also gets onIntoSuccess or onIntoFail
     * when the host's video starts.
     */
    public static ARFragment startAudienceARFragment(Context context, int containerViewId, String hostID, String userId,
                                                     AudienceDrawCallBack audienceDrawCallBack) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ARFragment fragment = ARFragment.newInstance(hostID, userId);
        fragment.setAudienceDrawCallBack(audienceDrawCallBack);
        ft.add(containerViewId, fragment);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public static void removeARFragment(Context context, ARFragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_a_r, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment was built through newInstance; otherwise getArguments returns null.
        Bundle arguments = getArguments();
        masterID = arguments.getString("hostID");
        userID = arguments.getString("userID");
        
        mARView = view.findViewById(R.id.rtc_ar_frame_layout);
        mDoodleView = view.findViewById(R.id.doodle_view);
        mDoodleView.setDoodleViewCallBack(this);
        mIvFrozenScreenBg = view.findViewById(R.id.iv_frozen_screen_bg);
        arAudioIv = view.findViewById(R.id.trc_ar_btn_mute_audio);
        arHostTv = view.findViewById(R.id.rtc_ar_user_name);
        recyclerView = view.findViewById(R.id.rtc_ar_audience_rv);

        // initSpeakerStatus must run before any posted icon update from updateHostSpeakerStatus.
        // initRecyclerView needs userID and markUserIds to be set already.
        initHostDataInfo();
        initSpeakerStatus();
        initRecyclerView();
        initListener();
        // If both callbacks were set, the audience callback's TRTCCloud wins because it is
        // assigned second.
        if (null != arFragmentCallBack){
            mTrtcCloud = arFragmentCallBack.getTRTCCloud();
        }
        if (null != audienceDrawCallBack) {
            mTrtcCloud = audienceDrawCallBack.getTRTCCloud();
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Posting waits for layout, so the width and height are real. The size is fitted to 4:3
     * portrait: width 1080 gives height 1440, and if the view is only 1200 tall, the height is
     * capped to 1200 and the width becomes 900. The doodle and frozen-screen views get the same
     * size so they stay aligned with the video.
     */
    private void resetARViewSize() {
        try {
            mARView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("easyar","mARView.getHeight()1="+mARView.getHeight()+"---mARView.getWidth="+mARView.getWidth());
                    int w = mARView.getWidth();
                    int h = (int)(w * 1.3333334f);//4:3
                    if(h > mARView.getHeight()){
                        h = mARView.getHeight();
                        w = (int)(h * 0.75f);
                        Log.d("easyar","mARView.getHeight()2="+mARView.getHeight()+"---mARView.getWidth="+mARView.getWidth());
                    }
                    ViewGroup.LayoutParams mARViewLp = mARView.getLayoutParams();
                    mARViewLp.width = w;
                    mARViewLp.height = h;
                    mARView.setLayoutParams(mARViewLp);

                    Log.d("easyar","mARViewWidth="+w+"---mARViewHeight="+h);
                    ViewGroup.LayoutParams doodleViewLp = mDoodleView.getLayoutParams();
                    doodleViewLp.width = w;
                    doodleViewLp.height = h;
                    mDoodleView.setLayoutParams(doodleViewLp);

                    ViewGroup.LayoutParams ivFrozenViewLp = mIvFrozenScreenBg.getLayoutParams();
                    ivFrozenViewLp.width = w;
                    ivFrozenViewLp.height = h;
                    mIvFrozenScreenBg.setLayoutParams(ivFrozenViewLp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the resize runs once per request.
        if(mNeedScanARViewSize){
            mNeedScanARViewSize = false;
            resetARViewSize();
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }
    
    
    /**
     * Starts rendering the host's stream into mARView. Only the audience callback is told the
     * result; with no TRTCCloud, it gets onIntoFail.
     */
    private void setHostRemoteView() {
        if (null != mTrtcCloud) {
            mTrtcCloud.startRemoteView(masterID, mARView);
            if (null != audienceDrawCallBack) {
                audienceDrawCallBack.onIntoSuccess();
            }
        } else {
            if (null != audienceDrawCallBack) {
                audienceDrawCallBack.onIntoFail(new Exception("TRTCCloud is NULL"));
            }
        }

        // Runs whether or not the remote view started.
        if (!isSwitchable){
            isSwitchable = true;
        }
    }

    /**
     * The adapter starts with an empty list, and initAudienceData fills it; items are spaced by
     * 10dp converted to pixels.
     */
    private void initRecyclerView() {
        recycleAdapter = new RtcAudienceRecycleAdapter(getActivity(), new ArrayList<TMUserInfoBean>(),userID);
        recyclerView.setAdapter(recycleAdapter);
        recycleAdapter.setIsMarUserId(markUserIds);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dip2px(getActivity(), 10)));
        initAudienceData();
    }

    /**
     * Clears the old map, which the adapter still references, then stores a copy so later changes
     * to the caller's map have no effect. Before onViewCreated, the copy is kept and picked up by
     * initRecyclerView.
     */
    public void updateMarkingUser(Map<String,Integer> marks){
        System.out.println("ARFragment updateMarkingUser"+marks.size());
        markUserIds.clear();
        markUserIds = copyMap(marks);
        if(markUserIds.containsKey(userID)){
            ArColorBean arColorBean;
            if(userID.equals(masterID)){
                arColorBean = new ArColorBean(238,0,0);
            }else{
                int value = markUserIds.get(userID);
                ARColorManager arColorManager = ARColorManager.getInstance();
                arColorBean = arColorManager.getColorBeanByIndex(value);
            }
        }
        if(null == recycleAdapter) return;
        System.out.println("ARFragment updateMarkingUser"+markUserIds.size());
        recycleAdapter.setIsMarUserId(markUserIds);
        initAudienceData();
    }
    /**
     * Shallow copy; the Integer values are immutable, so sharing them is harmless.
     */
    public Map<String,Integer> copyMap(Map<String,Integer> marks){
        Map<String,Integer> sum = new HashMap<String,Integer>();
        for (Map.Entry<String,Integer> entry : marks.entrySet()) {
            sum.put(entry.getKey(), entry.getValue());
        }
        return sum;
    }
    /**
     * If the host has no config or bean yet, the name label and audio icon keep their layout
     * defaults.
     */
    private void initHostDataInfo() {
        
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(masterID);
        if (remoteUserConfig != null && remoteUserConfig.getBean() != null) {
            arHostTv.setText(remoteUserConfig.getBean().getUserName());
            updateHostAudioStatus(remoteUserConfig.isEnableAudio());
        }
    }

    /**
     * The adapter gets a partial-update payload: 1 for audio open and 0 for closed. The host
     * instead updates the separate host icon.
     */
    public void updateArAudioStatus(String userId,boolean isOpen){
        if(userId.equals(masterID)){
            updateHostAudioStatus(isOpen);
        }else{
            if(null == recycleAdapter) return;
            int position = recycleAdapter.getPosByUserId(userId);
            if(isOpen){
                recycleAdapter.notifyItemChanged(position, 1);
            }else{
                recycleAdapter.notifyItemChanged(position, 0);
            }
        }
    }
    
    /**
     * Only the host turning video on matters; turning it off or any audience video change is
     * ignored.
     */
    public void updateArVideoStatus(String userId,boolean isOpen){
        if(userId.equals(masterID)){
            if (isOpen) {//如果是打开，显示view，通知进入
                setHostRemoteView();
            }
        }
        
    }

    /**
     * The level maps to an adapter payload. For example, volume 30 gives level 0 and payload 1,
     * volume 70 gives 20 and payload 2, and a muted audience member gives -1, which also takes the
     * payload 2 branch.
     */
    public void updateArAudioVolume(String userId,int volume){
        if(userId.equals(masterID)){
            updateHostSpeakerStatus(volume);
        }else{
            if(null == recycleAdapter) return;
            int position = recycleAdapter.getPosByUserId(userId);
            int status = updateAudienceSpeakerStatus(userId,volume);
            if(status == 0){
                recycleAdapter.notifyItemChanged(position, 1);
            }else{
                recycleAdapter.notifyItemChanged(position, 2);
            }
        }
    }

    /**
     * The host is ignored. A user not yet in the adapter (position -1) triggers a full rebuild;
     * otherwise that item's data is replaced and refreshed with payload -1.
     */
    public void updateArSingleInfo(TMUserInfoBean infoBean){
        if(!infoBean.getMicUserid().equals(masterID)){
            if(null == recycleAdapter) return;
            int position = recycleAdapter.getPosByUserId(infoBean.getMicUserid());
            if(position == -1){
                System.out.println("ARFragment updateArSingleInfo");
                initAudienceData();
            }else{
                recycleAdapter.setDataByPos(position,infoBean);
                recycleAdapter.notifyItemChanged(position, -1);
            }
        }
    }
    /**
     * 展示麦上用户的头像和昵称信息和音量大小信息
     */
    public void initAudienceData() {
        // Creates a bean for any non-host config that lacks one, which changes the shared config.
        // It copies the audio flag into the bean and keeps only marked users. Prepending and then
        // reversing restores config order: configs A, B, C become C, B, A, then A, B, C again.
        if(null == recycleAdapter) return;
        List<RemoteUserConfig> configList = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
        List<TMUserInfoBean> onMicList = new ArrayList<>();
        for (RemoteUserConfig remoteUserConfig : configList) {
            if (remoteUserConfig == null || remoteUserConfig.getUserName().equals(masterID)) {
                continue;
            }
            if(remoteUserConfig.getBean() == null){
                remoteUserConfig.setBean(new TMUserInfoBean(remoteUserConfig.getUserName()));
            }
            TMUserInfoBean infoBean = remoteUserConfig.getBean();
            infoBean.setEnableAudio(remoteUserConfig.isEnableAudio());
            if(markUserIds.containsKey(remoteUserConfig.getUserName()))
                onMicList.add(0,infoBean);
        }
        System.out.println("ARFragment initAudienceData"+onMicList.size());
        if(onMicList.size() > 0)
            Collections.reverse(onMicList);
        recycleAdapter.setResultData(onMicList);
    }


    /**
     * Makes sure the user's config has a bean before the rebuild; if there is no config, it only
     * rebuilds.
     */
    public void addAndUpdateUserBean(String userId){
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if (remoteUserConfig != null && remoteUserConfig.getBean() == null) {
            remoteUserConfig.setBean(new TMUserInfoBean(userId));
        }
        initAudienceData();
    }

    /**
     * 移除已经下麦的观众相关麦上信息，并更新页面
     */
    public void removeUserBeanRecycleList(){
        // A full rebuild is enough, because users no longer in the config list or the marks simply
        // drop out of the new list.
        initAudienceData();


    }

    /**
     * 更新主播音频信息
     *
     * @param status
     */
    public void updateHostAudioStatus(boolean status) {
        boolean isHost = RemoteUserConfigHelper.getInstance().isSuplier();
        if (status) {
            arAudioIv.setImageResource(R.drawable.tm_rtc_ar_audio_enable);
        } else {
            if (isHost) {
                arAudioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
            } else {
                arAudioIv.setImageResource(R.drawable.tm_rtc_ar_audio_disable);
            }
        }
    }
    /**
     * Levels 0 and 20 are the only ones updateHostSpeakerStatus produces.
     */
    private void initSpeakerStatus() {
        mSpeakeStatusMap = new HashMap<>();
        mSpeakeStatusMap.put(0,R.drawable.tm_rtc_ar_audio_enable);
        mSpeakeStatusMap.put(20,R.drawable.tm_rtc_ar_audio_speaker);
    }

    /**
     * 更新观众音量信息
     * @param userid
     * @param value
     */
    public int updateAudienceSpeakerStatus(String userid,int value) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userid);
        if(remoteUserConfig != null&&remoteUserConfig.getBean() !=null){
            if(!remoteUserConfig.isEnableAudio()){
                return -1;
            }
        }
        int quality = value < 50 ? 0 : 20;

        return quality;

    }

    /**
     * 更新主播音量信息
     * @param value
     */
    public void updateHostSpeakerStatus(int value) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(masterID);
        if(remoteUserConfig != null&&remoteUserConfig.getBean() !=null){
            if(!remoteUserConfig.isEnableAudio()){
                return;
            }
        }
        // For example, volume 49 shows the enabled icon (key 0), and volume 50 shows the speaker
        // icon (key 20).
        int quality = value < 50 ? 0 : 20;
        if(null == arAudioIv) return;
        int finalQuality = quality;
        arAudioIv.post(new Runnable() {
            @Override
            public void run() {
                arAudioIv.setImageResource(mSpeakeStatusMap.get(finalQuality));
            }
        });
    }
    /**
     * 处理待渲染的纹理
     * process texture
     */
    private int onTextureProcess(int textureId, EGLContext eglContext, int textureWidth, int textureHeight) {
        final TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
        videoFrame.texture = new TRTCCloudDef.TRTCTexture();
        videoFrame.texture.textureId = textureId;
        videoFrame.texture.eglContext10 = eglContext;
        videoFrame.width = textureWidth;
        videoFrame.height = textureHeight;
        videoFrame.pixelFormat = 2;
        videoFrame.bufferType = 3;

        if (mTrtcCloud != null) {
            mTrtcCloud.sendCustomVideoData(videoFrame);//将自定义纹理发送给TRTCCloud
        }
        return textureId;
    }



    private void initListener() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared static flag so the next instance starts switchable.
        isSwitchable = true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAudienceCanDraw) {
            event.getAction();
            if (mARViewWidth == 0){//首次触摸时记录画面尺寸
                mARViewWidth = mARView.getWidth();
                mARViewHeight = mARView.getHeight();
            }
        }
        return true;
    }

    private void audienceDrawCircle(float startX, float startY,int colorValue){
    };

    /**
     * Sends the message as UTF-8 custom command 3, unreliable and ordered. The encoding exception
     * cannot occur for UTF-8, which every Java runtime supports.
     */
    private void sendCricleMsg(String msg){
        try {
            byte[] b = msg.getBytes("UTF-8");
            if(null != mTrtcCloud){
                mTrtcCloud.sendCustomCmdMsg(3, b,
                        false, true);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Must be called before onViewCreated to supply the TRTCCloud; startHostARFragment does this
     * before committing.
     */
    public void setARFragmentCallBack(ARFragmentCallBack arFragmentCallBack) {
        this.arFragmentCallBack = arFragmentCallBack;
    }

    public void setAudienceDrawCallBack(AudienceDrawCallBack audienceDrawCallBack) {
        this.audienceDrawCallBack = audienceDrawCallBack;
    }

    /**
     * Scales an 8-bit color channel to the 0 to 1 range: 255 gives 1.0 and 128 gives about 0.502.
     */
    private float countColor(int color){
        float x = color/255.f;
        Log.d("easyar","countColor x"+x);
        return x;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Within this class, only getTRTCCloud is called on the host callback.
     */
    public interface ARFragmentCallBack {
        TRTCCloud getTRTCCloud();

        void onARInitFail(Exception e);

        void onARInitSuccess();

        void onTrackingState(int state);

        void onCurrentCircleSize(int size);

        void onRecycleItemUserSelect(String userId);
    }

    /**
     * getTRTCCloud is read at view creation, and one of onIntoSuccess or onIntoFail fires each
     * time the host's video is reported open.
     */
    public interface AudienceDrawCallBack {
        TRTCCloud getTRTCCloud();

        void onIntoSuccess();

        void onIntoFail(Exception e);
    }

    public void clearAllCircle(){
    }

    public void anchorFrozenScreen(boolean isShow) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public void setAnchorARModuleType(int ARModuleType){
    }
    public void setAudienceARModuleType(int ARModuleType){
    }

    /**
     * Does nothing before the doodle view is bound, leaving the flag unchanged. Enabling shows the
     * overlay; disabling removes it from layout with GONE.
     */
    public void setAudienceCanDraw(boolean canDraw){
        if(canDraw && null != mDoodleView){
            mAudienceCanDraw = true;
            mDoodleView.setVisibility(View.VISIBLE);
        }else{
            if(null == mDoodleView) return;
            mAudienceCanDraw = canDraw;
            mDoodleView.setVisibility(View.GONE);
        }
    }
    
    public void setHostCanDraw(boolean canDraw) {
    }


}
