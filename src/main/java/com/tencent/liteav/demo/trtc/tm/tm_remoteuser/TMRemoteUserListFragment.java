/*
 * Shows the room's members in a RecyclerView, with a bottom bar for raising a hand (invite) or
 * opening the queue list. The host dialog must call setParamData and the listener setters before
 * the view is created, because initView uses mHostId and mUserId to build the adapter and to pick
 * the bottom bar. Each onResume rebuilds the rows from the shared RemoteUserConfigHelper registry
 * and registers this fragment as the room manager's user-list delegate. onStop unregisters it
 * through destroyUserListener. Join, leave and status callbacks rebuild the rows, join and leave
 * also refresh the count label, and volume callbacks redraw one row.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.video_manager.TMRtcRoomDelegateManagerForRoom;
import com.tencent.liteav.demo.trtc.utils.TRTCTMBuryPointBaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


/**
 * 观众列表
 */
public class TMRemoteUserListFragment extends Fragment implements RecycleItemOnClickListener,
        TMRtcUserListEventDelegate {
    private static final String TAG = TMRemoteUserListFragment.class.getName();
    private String mHostId;
    private String mUserId;
    private RecyclerView mUserListRv;
    private TMRemoteUserListAdapter mAdapter;
    private TMRemoteUserListListener listListener;

    private LinearLayout invite_lin;
    private LinearLayout invite_lin_sup;
    private LinearLayout invite_lin_buyer;
    private LinearLayout tagging_lin;
    private RemoteUserDialogListener userDialogListener;

    private RelativeLayout rtc_room_bottom_sup;
    private RelativeLayout rtc_room_bottom_ar;

    private LinearLayout chat_room_user_list_close;
    private TextView user_list_tv;
    /**
     * isSupportAr starts true, so a supplier host in AR mode whose own config or bean is missing
     * still gets the AR bar.
     */
    private boolean isArModel = false;
    private boolean isSupplier = false;
    private boolean isSupportAr = true;

    private TRTCTMBuryPointBaseEvent buryPointBaseEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }


    public void setListListener(TMRemoteUserListListener listListener) {
        this.listListener = listListener;
    }

    public void setUserDialogListener(RemoteUserDialogListener userDialogListener) {
        this.userDialogListener = userDialogListener;
    }


    /**
     * Must run before onViewCreated: initView reads these values, and in the supplier branch it
     * calls mUserId.equals, so mUserId must be non-null there.
     */
    public void setParamData(String mHostId, String mUserId, boolean isArModel) {
        this.mHostId = mHostId;
        this.mUserId = mUserId;
        this.isArModel = isArModel;
    }

    private void initListener() {
        // All three invite buttons call the same listListener.invite(). Only the visibility that
        // initView gives each one differs.
        invite_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通知远端有人举手
                if (listListener != null) {
                    listListener.invite();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        tagging_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 排麦
                if (userDialogListener != null) {
                    userDialogListener.showChooseUserListFragment();
                }

                // The tracking object is read again on every click rather than cached. A null
                // result means no event is recorded and the click still opens the queue list.
                buryPointBaseEvent = TMRtcRoomDelegateManagerForRoom.getInstance().getBuryPointBaseEvent();
                if (buryPointBaseEvent != null) {
                    buryPointBaseEvent.onTMClickEvent("39320");
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        chat_room_user_list_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userDialogListener != null) {
                    userDialogListener.closeFragmentDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //供应商
        invite_lin_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通知远端有人举手
                if (listListener != null) {
                    listListener.invite();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //买手
        invite_lin_buyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通知远端有人举手
                if (listListener != null) {
                    listListener.invite();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
    }

    /**
     * Finds the views and attaches the adapter, which gets the current user and host ids. It then
     * chooses between the supplier bar and the AR bar, and between the supplier and buyer invite
     * buttons, from the supplier flag, the host check, isArModel and isSupportAr.
     */
    protected void initView(View view) {
        mUserListRv = view.findViewById(R.id.tm_rv_user_list);
        rtc_room_bottom_sup = view.findViewById(R.id.rtc_room_bottom_sup);
        rtc_room_bottom_ar = view.findViewById(R.id.rtc_room_bottom);
        invite_lin_sup = view.findViewById(R.id.invite_lin_sup);
        invite_lin_buyer = view.findViewById(R.id.invite_lin_buyer);
        tagging_lin = view.findViewById(R.id.tagging_lin);
        invite_lin = view.findViewById(R.id.invite_lin);
        user_list_tv = view.findViewById(R.id.user_list_tv);
        chat_room_user_list_close = view.findViewById(R.id.chat_room_user_list_close);
        // 初始化观众列表
        mUserListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TMRemoteUserListAdapter(getActivity(), mUserId, mHostId);
        mUserListRv.setAdapter(mAdapter);
        mAdapter.setListener(this);

        // The layout is chosen as follows. A supplier host with isArModel and isSupportAr both
        // true gets only the AR bar. Any other supplier gets the supplier bar with the supplier
        // invite button. A non-supplier gets the supplier bar with the buyer invite button
        // instead.
        isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
        //供应商，直播和AR
        if (isSupplier) {
            //如果是ar
            RemoteUserConfig currRemoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(mUserId);
            // isSupportAr is only overwritten when the current user has a config with a bean;
            // otherwise the true default stays.
            if (currRemoteUser != null) {
                TMUserInfoBean bean = currRemoteUser.getBean();
                if (bean != null) {
                    isSupportAr = bean.isSupportAr;
                }
            }
            if (mUserId.equals(mHostId)) {
                //如果是ar
                if (isArModel && isSupportAr) {
                    rtc_room_bottom_sup.setVisibility(View.GONE);
                    rtc_room_bottom_ar.setVisibility(View.VISIBLE);
                } else {
                    rtc_room_bottom_sup.setVisibility(View.VISIBLE);
                    rtc_room_bottom_ar.setVisibility(View.GONE);
                    invite_lin_sup.setVisibility(View.VISIBLE);
                    invite_lin_buyer.setVisibility(View.GONE);
                }
            } else {
                rtc_room_bottom_sup.setVisibility(View.VISIBLE);
                rtc_room_bottom_ar.setVisibility(View.GONE);
                invite_lin_sup.setVisibility(View.VISIBLE);
                invite_lin_buyer.setVisibility(View.GONE);
            }
        } else {//买手只有直播
            rtc_room_bottom_sup.setVisibility(View.VISIBLE);
            rtc_room_bottom_ar.setVisibility(View.GONE);
            invite_lin_sup.setVisibility(View.GONE);
            invite_lin_buyer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the delegate is registered. This catches up on changes made
        // while the fragment was stopped and had no delegate.
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
        TMRtcRoomDelegateManagerForRoom.getInstance().setUserListEventDelegate(this);
        //人数
        isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
        if (isSupplier) {
            // The label shows the count of rows built, including the host and the current user.
            // For example, 4 rows read "成员(4)" for a supplier and "Participants (4)" otherwise.
            user_list_tv.setText("成员(" + remoteUserConfigs.size() + ")");
        } else {
            user_list_tv.setText("Participants" + " (" + remoteUserConfigs.size() + ")");
        }

        buryPointBaseEvent = TMRtcRoomDelegateManagerForRoom.getInstance().getBuryPointBaseEvent();
        if (buryPointBaseEvent != null) {
            if (isSupplier) {
                buryPointBaseEvent.onTMActivityEvent("P00239");
            } else {
                buryPointBaseEvent.onTMActivityEvent("P0150");
            }
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }


    protected int getLayoutId() {
        return R.layout.tm_trtc_fragment_remote_user_list;
    }


    @Override
    public void onStop() {
        super.onStop();
        // After this, join, leave, status and volume events no longer reach this instance until
        // onResume registers it again.
        TMRtcRoomDelegateManagerForRoom.getInstance().destroyUserListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 排序当前观众列表
     */
    public List<RemoteUserConfig> sortAudienceData() {
        // Sorts the list returned by the helper in place and returns that same list object,
        // ordered by ascending timestamp. Bean timestamps 30, 10, 20 come out as 10, 20, 30.
        List<RemoteUserConfig> list = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
        Collections.sort(list,
                new Comparator<RemoteUserConfig>() {
                    public int compare(RemoteUserConfig user1, RemoteUserConfig user2) {
                        TMUserInfoBean bean1 = user1.getBean();
                        TMUserInfoBean bean2 = user2.getBean();
                        // A pair where either side has no bean compares as equal, so such entries
                        // get no defined place relative to timed ones.
                        if (bean1 == null || bean2 == null) {
                            return 0;
                        }

                        try {
                            if (bean1.getTimeStamp() > bean2.getTimeStamp()) {
                                return 1;
                            } else if (bean1.getTimeStamp() < bean2.getTimeStamp()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                }
        );
        return list;
    }


    /**
     * 处理当前观众列表
     */
    public List<RemoteUserConfig> initAudienceData() {
        // Puts the host first, then the current user, then everyone else in timestamp order. For
        // example, sorted [A, host, me, B] goes: A is held back, host goes to index 0, me is
        // appended to give [host, me], and B is held back. The result is [host, me, A, B]. Null
        // entries are dropped.
        List<RemoteUserConfig> list = sortAudienceData();
        List<RemoteUserConfig> ret = new ArrayList<>();
        List<RemoteUserConfig> tempUser = new ArrayList<>();
        List<RemoteUserConfig> remoteUsers = new ArrayList<>();


            for (RemoteUserConfig remoteUserInfo : list) {
                if (remoteUserInfo == null) {
                    continue;
                }
                if (remoteUserInfo.getUserName().equals(mHostId)) {
                    // Inserting at index 0 keeps the host on top even if the current user was
                    // added to ret earlier in the loop.
                    ret.add(0, remoteUserInfo);
                    continue;
                }

                // This check comes after the host check, so when the current user is the host the
                // row is placed once, as host.
                if (remoteUserInfo.getUserName().equals(mUserId)) {
                    tempUser.add(0, remoteUserInfo);
                    ret.addAll(tempUser);
                    continue;
                }
                remoteUsers.add(remoteUserInfo);
            }
            // The remaining users are appended last and keep the relative timestamp order from
            // sortAudienceData.
            ret.addAll(remoteUsers);
        return ret;
    }

    @Override
    public void onItemClick(String userId) {
        // A tapped row's user id is passed straight to the outer listener. With no listener set,
        // the tap does nothing.
        if (listListener != null) {
            listListener.chooseItemUserId(userId);
        }
    }

    @Override
    public void onUserJoinRoom(String userId) {
        System.out.println("TMRemoteUserListFragment onUserJoinRoom" + userId);
        //刷新数据
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
        //人数
        isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
        if (isSupplier) {
            user_list_tv.setText("成员(" + remoteUserConfigs.size() + ")");
        } else {
            user_list_tv.setText("Participants" + " (" + remoteUserConfigs.size() + ")");
        }
    }

    @Override
    public void onUserLeaveRoom(String userId) {
        System.out.println("TMRemoteUserListFragment onUserLeaveRoom" + userId);
        //刷新数据
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
        //人数
        isSupplier = RemoteUserConfigHelper.getInstance().isSuplier();
        if (isSupplier) {
            user_list_tv.setText("成员(" + remoteUserConfigs.size() + ")");
        } else {
            user_list_tv.setText("Participants" + " (" + remoteUserConfigs.size() + ")");
        }
    }

    @Override
    public void onUserAudioStatus(String userId, boolean available) {
        System.out.println("TMRemoteUserListFragment onUserAudioStatus" + userId);
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
    }

    @Override
    public void onUserVideoStatus(String userId, boolean available) {
        System.out.println("TMRemoteUserListFragment onUserVideoStatus" + userId);
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
    }

    @Override
    public void updateArAudioVolume(String userId, int volume) {
        System.out.println("TMRemoteUserListFragment updateArAudioVolume" + userId);
        // Volume events can arrive before initView has created the adapter; they are ignored then.
        if (mAdapter == null) {
            return;
        }
        // Only this user's row is redrawn, with a payload instead of a full rebind. Status 0
        // (quiet) sends payload 1, and status 20 (speaking) or -1 (audio off) sends payload 2. For
        // example, volume 30 gives payload 1 and volume 70 gives payload 2.
        int pos = mAdapter.getPosByUserId(userId);
        int status = updateAudienceSpeakerStatus(userId, volume);
        if (status == 0) {
            mAdapter.notifyItemChanged(pos, 1);
        } else {
            mAdapter.notifyItemChanged(pos, 2);
        }
    }

    @Override
    public void onUpdateSingleUser(String userId) {
        System.out.println("TMRemoteUserListFragment onUserVideoStatus" + userId);
        List<RemoteUserConfig> remoteUserConfigs = initAudienceData();
        mAdapter.setUserInfoList(remoteUserConfigs);
    }


    /**
     * 根据音量计算说话状态，音频关闭时返回-1
     */
    public int updateAudienceSpeakerStatus(String userId, int volume) {
        RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if (remoteUser != null && remoteUser.getBean() != null) {
            if (!remoteUser.isEnableAudio()) {
                return -1;
            }
        }

        if (volume < 50) {
            return 0;
        } else {
            return 20;
        }
    }


    /**
     * fragment新增和删除后, fragment的变化会触发此方法的调用,而不会触发对应的onpause和onresume方法
     *
     * @param hidden true 隐藏  false 显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    /**
     * @param isVisibleToUser 判断fragment相对于用户来说处于可见还是不可见的状态了
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
}
