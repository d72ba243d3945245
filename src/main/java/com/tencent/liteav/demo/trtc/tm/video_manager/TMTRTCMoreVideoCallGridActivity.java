/*
 * Hosts a multi-party video room on a grid layout, and leaves joining, leaving and chat to
 * subclasses. onCreate reads the room, user and host ids from the launching Intent and derives a
 * signature. It then builds the views, asks the subclass for its chat fragment, wires the
 * listeners, creates TMRtcCloudManagerForRoom from getTmRtcParams, and finally calls joinRtcRoom.
 * After that, onClick drives the shared manager and GridViewPageLayout through toggles for camera,
 * mic, video, AR mode and frozen-screen drawing, and compares userId with mHostUserId to decide
 * between host and non-host behaviour. Back navigation exits the room, and onDestroy releases the
 * manager.
 */
package com.tencent.liteav.demo.trtc.tm.video_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.debug.GenerateTestUserSig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.AudioConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.feature.VideoConfig;
import com.tencent.liteav.demo.trtc.tm.TMRtcParams;
import com.tencent.liteav.demo.trtc.tm.UserManagerDialog;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMRemoteUserListListener;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMRtcDialogFragmentManager;
import com.tencent.liteav.demo.trtc.tm.tm_remoteuser.TMUserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TMTRTCMoreVideoCallGridActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView                 mIvSwitchCamera;
    private ImageView                 mIvEnableAudio;
    private ImageView                 mIvEnableVideo;
    private ImageView                 mIvMoreTrtc;
    private ImageView trtc_iv_log;
    private Button btn_host_frozen_screen;
    private Button btn_guanzong_frozen_screen;
    private GridViewPageLayout mTRTCVideoLayout;
    /**
     * Created in initTRTCSDK during onCreate. The click handlers, onBackPressed and onDestroy all
     * dereference it, so none of them may run before that point.
     */
    public TMRtcCloudManagerForRoom TMRtcCloudManager;

    private UserManagerDialog mRemoteUserManagerFragmentDialog;

    public int     roomId;
    public String  userId;
    private String userSig;
    private int num=1;
    private boolean           isSuplier = false;
    private boolean isJoinAr = false;
    /**
     * The two frozen-screen flags hold the current state of their buttons, and each button's label
     * is switched in the same step as its flag.
     */
    private boolean isHostFrozenScreen = false;
    private boolean isAudienceFrozenScreen = false;
    private boolean          mIsAudienceAR           = false;
    private TMRtcParams       tmRtcParams;
    private static final String TAG                     = "TMTRTCMoreVideoCallGridActivity";

    private TMRoomRendViewFragment tmRoomRendViewFragment;
    private String mHostUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println( " TMTRTCMoreVideoCallActivity onCreate" );

        final Intent intent = getIntent();
        // A missing room_id extra yields 0, which is then joined as room "0". The user_id extra
        // must be present, because initViews calls userId.equals(...) and would throw on null.
        roomId =intent.getIntExtra("room_id",0);
        userId = intent.getStringExtra("user_id");
        mHostUserId = intent.getStringExtra("host_user_id");
        // The signature is derived locally from userId alone and is copied into the params that
        // getTmRtcParams builds.
        userSig = GenerateTestUserSig.genTestUserSig(userId);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or the framework throws. That is
        // why the window flags are set here, ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.tm_trtc_more_video_grid_activity);
        // The order matters. initViews finds the views that initListener and initTRTCSDK use, and
        // initTRTCSDK needs mTRTCVideoLayout, mIvSwitchCamera and the user dialog to exist
        // already.
        initViews();
        initChatMsgFragment();

        initListener();
        initTRTCSDK();

        // Called last, after the cloud manager exists, so a subclass can use TMRtcCloudManager
        // here. The int id is passed as text, e.g. 1234 becomes "1234".
        joinRtcRoom(roomId+"");
    }
    /**
     * Subclass hook that receives the room id as a string; onCreate invokes it once.
     */
    public abstract void joinRtcRoom(String roomId);
    public abstract void exitRtcroom(String roomId);


    /**
     * mIvMoreTrtc and mIvEnableVideo get their click listener in initViews instead, so between the
     * two methods every icon is routed to onClick.
     */
    private void initListener() {
        System.out.println( " TMTRTCMoreVideoCallActivity initListener" );
        mIvSwitchCamera.setOnClickListener(this);
        mIvEnableAudio.setOnClickListener(this);
        trtc_iv_log.setOnClickListener(this);
    }

    private void initViews() {
        System.out.println( " TMTRTCMoreVideoCallActivity initViews" );
        mTRTCVideoLayout = findViewById(R.id.trtc_video_view_layout);

        mIvSwitchCamera = (ImageView) findViewById(R.id.trtc_iv_camera);
        mIvEnableAudio = (ImageView) findViewById(R.id.trtc_iv_mic);
        trtc_iv_log = (ImageView) findViewById(R.id.trtc_iv_log);
        mIvMoreTrtc = (ImageView) findViewById(R.id.trtc_iv_more);

        mIvEnableVideo = (ImageView) findViewById(R.id.trtc_iv_mute_video);
        mIvMoreTrtc.setOnClickListener(this);
        mIvEnableVideo.setOnClickListener(this);
        findViewById(R.id.tm_back_iv).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        mRemoteUserManagerFragmentDialog = new UserManagerDialog();
        btn_host_frozen_screen = findViewById(R.id.btn_host_frozen_screen);
        btn_host_frozen_screen.setOnClickListener(this);
        // Host and non-host see different frozen-screen buttons. The host gets
        // btn_host_frozen_screen and everyone else gets btn_guanzong_frozen_screen, so each user
        // only reaches the toggle that matches their role.
        if(userId.equals(mHostUserId)){
            btn_host_frozen_screen.setVisibility(View.VISIBLE);
        }else{
            btn_host_frozen_screen.setVisibility(View.GONE);
        }
        btn_guanzong_frozen_screen = findViewById(R.id.btn_guanzong_frozen_screen);
        btn_guanzong_frozen_screen.setOnClickListener(this);
        if(userId.equals(mHostUserId)){
            btn_guanzong_frozen_screen.setVisibility(View.GONE);
        }else{
            btn_guanzong_frozen_screen.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    private void initTRTCSDK() {
        System.out.println( " TMTRTCMoreVideoCallActivity initTRTCSDK" );
        // getTmRtcParams reads the fields set in onCreate, so this must run after the Intent has
        // been read.
        TMRtcCloudManager = new TMRtcCloudManagerForRoom(this,getTmRtcParams());
        // initAndEnterRoom renders into the grid layout and reports back through this callback.
        // Only profile clicks and user-info lookups produce a response here.
        TMRtcCloudManager.initAndEnterRoom(mTRTCVideoLayout, new TMRtcGridViewVideoCallBack() {
            @Override
            public void onEnterRoomSuccess() {

            }

            @Override
            public void onJoinRoomPersonNum(int num) {

            }

            @Override
            public void onRemoteUserLeaveRoom(String enterRoomUserName) {

            }

            @Override
            public void onErrorEvent() {

            }

            @Override
            public void onUserArClick(String arClick) {

            }

            @Override
            public void onGetArMarkingNum(int arNum) {

            }

            @Override
            public void onArAudienceOnSuccess() {

            }

            @Override
            public void onARTrackingState(int state) {

            }

            @Override
            public void onAbnormalExitRoom(int errorNum) {

            }

            @Override
            public void onClickProfileForRoom(String uId) {
                Toast.makeText(TMTRTCMoreVideoCallGridActivity.this,uId,Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUserDetailInfo(String userId, UserInfoCallback callback) {
                // User details are answered synchronously with a fixed bean. The only value in it
                // that depends on the request is the queried userId.
                TMUserInfoBean   bean = new TMUserInfoBean();
                bean.setEmail("ddddddddddddddd");
                bean.setMicUserid(userId);
                bean.setUserName("测试用户");
                bean.setSupplier(true);
                bean.setHeadUrl("https://avatars.example/upload_avatars/avatar.jpg");
                bean.isSupportAr = true;

                 callback.onGetSingleUserInfo(bean);

            }

            @Override
            public void onGetAllUserDetailInfo(List<String> userIds, UserInfoCallback callback) {
                // The batch lookup replies with an empty list, whatever ids are requested.
                List<TMUserInfoBean> beanList = new ArrayList<>();

                 callback.onGetAllUserInfo(beanList);

            }


        });
        // Hands the manager's remote user manager to the dialog. It then sets the camera icon from
        // the manager's current facing, so the icon is correct before any click.
        mRemoteUserManagerFragmentDialog.setTRTCRemoteUserManager(TMRtcCloudManager.getmTRTCRemoteUserManager());
        mIvSwitchCamera.setImageResource(TMRtcCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Exits the room before finishing; onBackPressed runs the same pair of calls.
        if (id == R.id.tm_back_iv) {
            TMRtcCloudManager.exitRoom();
            finish();

        } else if (id == R.id.trtc_iv_mute_video) {
            // Flips the shared VideoConfig from ConfigHelper first, then starts or stops the local
            // preview to match the new value and picks the icon from it. This keeps the config and
            // the preview in step.
            VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
            videoConfig.setEnableVideo(!videoConfig.isEnableVideo());
            if (!videoConfig.isEnableVideo()) {
                TMRtcCloudManager.stopLocalPreview();
            } else {
                TMRtcCloudManager.startLocalPreview();
            }
            ((ImageView) v).setImageResource(videoConfig.isEnableVideo() ? R.drawable.tm_rtc_remote_video_enable : R.drawable.tm_rtc_remote_video_disable);
        } else if (id == R.id.trtc_iv_camera) {
            TMRtcCloudManager.switchCamera();
            ((ImageView) v).setImageResource(TMRtcCloudManager.isFontCamera() ? R.drawable.trtc_ic_camera_front : R.drawable.trtc_ic_camera_back);
        } else if (id == R.id.trtc_iv_mic) {
            AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
            // muteLocalAudio receives the negation of the new enable flag. Enabling audio calls
            // muteLocalAudio(false), and disabling it calls muteLocalAudio(true).
            audioConfig.setEnableAudio(!audioConfig.isEnableAudio());
            TMRtcCloudManager.muteLocalAudio(!audioConfig.isEnableAudio());
            ((ImageView) v).setImageResource(audioConfig.isEnableAudio() ? R.drawable.tm_rtc_mic_enable : R.drawable.tm_rtc_mic_disable);
        } else if (id == R.id.trtc_iv_log) {
            showChatMsgDialog();
        } else if (id == R.id.trtc_iv_more) {
            // Opens the remote user list, passing true, the local and host ids, and a listener
            // whose callbacks do nothing. The icon below is chosen from
            // mRemoteUserManagerFragmentDialog's visibility.
            TMRtcDialogFragmentManager.showRemoteUserDialogFragment( true,userId,mHostUserId,getSupportFragmentManager(), new TMRemoteUserListListener() {
                @Override
                public void chooseItemUserId(String userId) {

                }

                @Override
                public void chooseARUserId(List<String> userId) {

                }

                @Override
                public void invite() {

                }
            });
            if (mRemoteUserManagerFragmentDialog.isVisible()) {
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_show);
            } else {
                mIvMoreTrtc.setImageResource(R.drawable.trtc_ic_member_dismiss);
            }
        }else if(id == R.id.btn_change){
            // isJoinAr flips before the callback, so it records the requested mode. onFail of
            // entering resets it.
            if(!isJoinAr){
                isJoinAr = true;
                TMRtcCloudManager.onJoinArMode(true, new ArOperateCallBack() {
                    @Override
                    public void onSuccess() {
                        // Once AR mode has been entered, pushes a fixed map of four keys to
                        // integer values to the manager, then shows the toast.
                        Map<String, Integer> map = new HashMap<>();
                        map.put("yy2", 0);
                        map.put("gg", 1);
                        map.put("yy",2);
                        map.put("dk",7);
                        TMRtcCloudManager.updateArOperationUser(map);
                        Toast.makeText(TMTRTCMoreVideoCallGridActivity.this,"进入成功",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFail() {
                        isJoinAr = false;
                    }
                });
            }else{
                // Leaving AR clears the flag at once, and a failed exit does not restore it.
                isJoinAr = false;
                TMRtcCloudManager.onJoinArMode(false, new ArOperateCallBack() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(TMTRTCMoreVideoCallGridActivity.this,"进入成功",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }

        }else if(id == R.id.btn_clear){
            // Only the host may clear the drawn circles; the null check covers a layout that was
            // not found.
            if(userId.equals(mHostUserId)){
                if(mTRTCVideoLayout != null)
                mTRTCVideoLayout.clearAllCircle();
            }
        }else if(id == R.id.btn_host_frozen_screen){  //主持人冻屏
            if(mTRTCVideoLayout != null){
                // Each press inverts isHostFrozenScreen and passes the new value to
                // anchorFrozenScreen. For example, going from false to true calls
                // anchorFrozenScreen(true), and the label is switched with it.
                if(isHostFrozenScreen){
                    isHostFrozenScreen = false;
                    mTRTCVideoLayout.anchorFrozenScreen(false);
                    btn_host_frozen_screen.setText("主持人开启冻屏");
                }else{
                    isHostFrozenScreen = true;
                    mTRTCVideoLayout.anchorFrozenScreen(true);
                    btn_host_frozen_screen.setText("主持人关闭冻屏");
                }
            }
        }else if(id == R.id.btn_guanzong_frozen_screen){
            if(mTRTCVideoLayout != null){
                // Uses the same toggle pattern as the host button, but the new value goes to
                // setAudienceCanDraw.
                if(isAudienceFrozenScreen){
                    isAudienceFrozenScreen = false;
                    mTRTCVideoLayout.setAudienceCanDraw(false);
                    btn_guanzong_frozen_screen.setText("观众开启冻屏");
                }else{
                    isAudienceFrozenScreen = true;
                    mTRTCVideoLayout.setAudienceCanDraw(true);
                    btn_guanzong_frozen_screen.setText("观众关闭冻屏");
                }
            }
        }else if(id == R.id.btn_line || id == R.id.btn_jiantou){

        }else if(id == R.id.btn_yuan ){

        }

        // Runs for every click, including ids with no branch, and also after finish() on the back
        // icon.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println( " TMTRTCMoreVideoCallGridActivity onResume" );

    }

    @Override
    protected void onPause() {
        super.onPause();

        System.out.println( " TMTRTCMoreVideoCallGridActivity onPause" );

    }

    @Override
    public void onBackPressed() {
        // Exits the room after the framework's back handling, mirroring the back icon in onClick.
        super.onBackPressed();
        TMRtcCloudManager.exitRoom();
        finish();
    }



    /**
     * Toggles a dialog: a visible one is dismissed, otherwise it is shown under tag, and a null
     * fragment does nothing. dismissAllowingStateLoss avoids the state-loss exception after
     * onSaveInstanceState, and any other exception is printed rather than thrown.
     */
    public void showDialogFragment(DialogFragment fragment, String tag) {
        if (fragment != null) {
            if (fragment.isVisible()) {
                try {
                    fragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fragment.show(getSupportFragmentManager(), tag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println( " TMTRTCMoreVideoCallGridActivity onDestroy" );
        // Runs after super.onDestroy and releases the manager, which must have been created in
        // onCreate.
        TMRtcCloudManager.destroy();
    }
    /**
     * Builds a new TMRtcParams on each call and overwrites tmRtcParams. Local preview starts on,
     * local audio starts off, and the supplier and AR flags are fixed at false.
     */
    public TMRtcParams getTmRtcParams() {
        tmRtcParams = new TMRtcParams();
        tmRtcParams.roomId = roomId;
        tmRtcParams.userId = userId;
        tmRtcParams.userSig = userSig;
        tmRtcParams.hostUserId = mHostUserId;
        tmRtcParams.isStartLocalPreview = true;
        tmRtcParams.isStartLocalAudio = false;
        tmRtcParams.isSuplier = false;
        tmRtcParams.isEnterArModel = false;
        return tmRtcParams;
    }
    /**
     * initChatMsgFragment is called from onCreate between initViews and initListener.
     * showChatMsgDialog runs when the log icon is tapped.
     */
    public abstract void initChatMsgFragment();
    public abstract void showChatMsgDialog();

    /**
     * Routes the AR module type by role: the host's value goes to setAnchorARModuleType and anyone
     * else's to setAudienceARModuleType. It needs initViews to have run so that mTRTCVideoLayout
     * is set.
     */
    public void setARModuleType(int moduleType) {
      if(userId.equals(mHostUserId)){
            mTRTCVideoLayout.setAnchorARModuleType(moduleType);
        }else{
          mTRTCVideoLayout.setAudienceARModuleType(moduleType);
        }
    }
}
