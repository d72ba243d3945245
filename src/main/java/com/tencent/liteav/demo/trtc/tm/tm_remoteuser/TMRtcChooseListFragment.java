/*
 * Shows a selectable list of the room's other users and returns the chosen user ids. On resume it
 * reads the previously selected ids from the keys of ARColorManager's map and reverses them. It
 * then builds the display list from RemoteUserConfigHelper's configs, sorted by timestamp, and
 * hands both lists to the adapter. It also registers itself as the user-list delegate, so join,
 * leave and single-user updates rebuild the list until onStop calls destroyUserListener. Confirm
 * sends the current user's id, then the chosen ids in display order, to the list listener and
 * closes the dialog. Cancel asks the dialog listener to show the user-list fragment.
 */
package com.tencent.liteav.demo.trtc.tm.tm_remoteuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.liteav.demo.trtc.R;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfig;
import com.tencent.liteav.demo.trtc.sdkadapter.remoteuser.RemoteUserConfigHelper;
import com.tencent.liteav.demo.trtc.tm.video_manager.TMRtcRoomDelegateManagerForRoom;
import com.tencent.liteav.demo.trtc.utils.ARColorManager;
import com.tencent.liteav.demo.trtc.utils.TMRTCToastUtil;
import com.tencent.liteav.demo.trtc.utils.TRTCTMBuryPointBaseEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TMRtcChooseListFragment extends Fragment implements TMRtcUserListEventDelegate {

    private RecyclerView mUserListRv;
    private LinearLayout cancel_lin,sure_lin;
    /**
     * Any config whose user name equals this id is left out of the list. Both ids must be set
     * before onResume, or the host is not excluded and the current user is not placed after the
     * selected users.
     */
    private String mHostId;
    private String mUserId;
    private TMRemoteUserListListener listListener;
    private RemoteUserDialogListener userDialogListener;
    private TMChooseUserListAdapter mAdapter;//下面的列表

    /**
     * Replaced on every onResume, and read by initAudienceData to decide which users are moved to
     * the top of the list.
     */
    private List<String> markUserIds = new ArrayList<>();//已选择的用户
    private TRTCTMBuryPointBaseEvent buryPointBaseEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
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

    public void setHostIdAndUserId(String hostId, String UserId) {
        mHostId = hostId;
        mUserId = UserId;
    }

    /**
     * Uses the views found in initView, so it must run after it, as onViewCreated does.
     */
    private void initListener() {
        cancel_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != userDialogListener) {
                    userDialogListener.showUserListFragment();
                }
                buryPointBaseEvent=TMRtcRoomDelegateManagerForRoom.getInstance().getBuryPointBaseEvent();
                if(buryPointBaseEvent!=null){
                    buryPointBaseEvent.onTMClickEvent("39321");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        sure_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty when no list listener is set, so the analytics parameter then lists
                // no ids.
                List<String> micList = new ArrayList<>();
                //确认
                if (null != listListener) {
                    TMRTCToastUtil.showOkToast(getActivity(),"已完成");
                    // The current user's id always comes first, whether or not it was ticked in
                    // the adapter.
                    micList.add(mUserId);
                    // Reorders the adapter's chosen ids to match the current display order.
                    List<String> resultList=orderChoose(mAdapter.mChooseList);
                    micList.addAll(resultList);
                    listListener.chooseARUserId(micList);
                    userDialogListener.closeFragmentDialog();
                }
                buryPointBaseEvent=TMRtcRoomDelegateManagerForRoom.getInstance().getBuryPointBaseEvent();
                if(buryPointBaseEvent!=null){
                    String param="";
                    // Each id is followed by a comma, so ["a","b"] becomes "a,b,".
                    for(String name:micList){
                        param+=name+",";
                    }
                    buryPointBaseEvent.onTMClickEvent("39322","T0002",param);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 对选择的数据进行排序
     * @param numList
     * @return
     */
    private List<String> orderChoose(List<String> numList) {
        // Walks the freshly rebuilt display list and keeps each id that is in numList, so the
        // result follows display order. A chosen id no longer in the list is dropped. Example:
        // numList [c,a] with display order [a,b,c] gives [a,c].
        List<String> resultList=new ArrayList<>();
        List<TMUserInfoBean > list=initAudienceData();
        for(int i=0;i<list.size();i++){
            TMUserInfoBean userInfoBean=list.get(i);
            String id=userInfoBean.getMicUserid();
            if(numList.contains(id)){
                resultList.add(id);
            }
        }
        return resultList;
    }

    public void setUserDialogListener(RemoteUserDialogListener userDialogListener) {
        this.userDialogListener = userDialogListener;
    }


    protected void initView(View rootView) {

        mUserListRv = rootView.findViewById(R.id.tm_rv_user_choose_list);
        cancel_lin=rootView.findViewById(R.id.cancel_lin);
        sure_lin=rootView.findViewById(R.id.sure_lin);
        mUserListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TMChooseUserListAdapter(getActivity());
        mUserListRv.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order of the keys comes from the map's own iteration order, and the reversal flips
        // it before the ids are used.
        markUserIds=spliteData();//获取选择的数据

        if(markUserIds.size()>0){
            Collections.reverse(markUserIds);
        }

        List<TMUserInfoBean > list = initAudienceData();
        // The user list is set before the choose list, so the adapter has its rows before it
        // learns which are selected.
        mAdapter.setUserInfoList(list);
        mAdapter.setChooseList(markUserIds);

        // Makes this fragment receive join, leave and update callbacks while it is resumed.
        TMRtcRoomDelegateManagerForRoom.getInstance().setUserListEventDelegate(this);
        buryPointBaseEvent=TMRtcRoomDelegateManagerForRoom.getInstance().getBuryPointBaseEvent();
        if(buryPointBaseEvent!=null){
            buryPointBaseEvent.onTMActivityEvent("P0240");
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    protected int getLayoutId() {
        return R.layout.tm_trtc_fragment_choose_user_list;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the delegate registration in onResume.
        TMRtcRoomDelegateManagerForRoom.getInstance().destroyUserListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 1.获取当前上麦用户列表
     * 添加数据的时候，放在第一位，所以总体的List也是这样的数据
     * @return
     */
    public List<TMUserInfoBean> initAudienceData() {
        // Final order is the selected users (newest timestamp first), then the current user, then
        // unselected users supporting AR, then the rest. The host is never included.
        List<RemoteUserConfig> list = sortAudienceData();
        List<TMUserInfoBean> selectList = new ArrayList<>();
        List<TMUserInfoBean> audioList = new ArrayList<>();//支持AR的用户

        List<TMUserInfoBean> voiceList=new ArrayList<>();//不支持AR的用户
        TMUserInfoBean hostUserInfoBean=null;

        for (RemoteUserConfig info : list) {
            if (null == info) {
                continue;
            }
            // A config without a bean gets one built from its user name, but it is skipped on this
            // pass, so it shows only from the next rebuild.
            if (null == info.getBean()) {
                info.setBean(new TMUserInfoBean(info.getUserName()));
                continue;
            }
            if(info.getUserName().equals(mHostId)) {
                continue;
            }
            // The current user's bean is held back and appended after the selected block, not
            // sorted with the others.
            if(info.getUserName().equals(mUserId)){
                //是当前用户自己
                hostUserInfoBean=info.getBean();
                // The audio flag is copied from the config on every rebuild, so the bean reflects
                // the latest state.
                hostUserInfoBean.setEnableAudio(info.isEnableAudio());
                continue;
            }

            TMUserInfoBean userInfoBean=info.getBean();
            userInfoBean.setEnableAudio(info.isEnableAudio());

            if(markUserIds.contains(info.getUserName())){
                // Inserting at index 0 reverses the ascending timestamp order. Example: selected
                // A(t=1) then B(t=2) gives [B, A].
                selectList.add(0,userInfoBean);
            }else {
                if(info.getBean().isSupportAr()){
                    audioList.add(userInfoBean);
                }else {
                    voiceList.add(userInfoBean);
                }
            }
        }
        if(hostUserInfoBean!=null) {
            selectList.add(hostUserInfoBean);
        }
        selectList.addAll(audioList);
        selectList.addAll(voiceList);
        return selectList;
    }

    @Override
    public void onUserJoinRoom(String userId) {
        List<TMUserInfoBean > list = initAudienceData();
        mAdapter.setUserInfoList(list);
    }

    @Override
    public void onUserLeaveRoom(String userId) {
        // Dropping the leaving user from the adapter's selection keeps their id out of a later
        // confirm.
        if(mAdapter.mChooseList.contains(userId)){
            mAdapter.mChooseList.remove(userId);
        }
        // A rebuild follows each event, since initAudienceData always reads the helper's current
        // config list.
        List<TMUserInfoBean > list = initAudienceData();
        mAdapter.setUserInfoList(list);
    }

    @Override
    public void onUserVideoStatus(String userId, boolean isVideoEnable) {

    }

    @Override
    public void onUserAudioStatus(String userId, boolean isAudioEnable) {

    }

    @Override
    public void updateArAudioVolume(String userId, int volume) {

    }

    @Override
    public void onUpdateSingleUser(String userId) {
        List<TMUserInfoBean > list = initAudienceData();
        mAdapter.setUserInfoList(list);
    }

    /**
     * 获取已经选择过的数据
     * @return
     */
    public List<String>  spliteData(){
        List<String > ids=new ArrayList<>();
        // Only the keys are used, and their Integer values are ignored.
        Map<String,Integer> maps = ARColorManager.getInstance().getSelectUserList();
        if(null != maps && maps.size()>0){
            Iterator<Map.Entry<String, Integer>> it = maps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                String key=entry.getKey();
                ids.add(key);
            }
        }else {
            ids=new ArrayList<>();
        }
        return ids;
    }

    /**
     * 按时间戳产进行排序,升序
     * @return
     */
    public List<RemoteUserConfig> sortAudienceData(){
        // Sorts the list returned by the helper in place and returns the same list.
        List<RemoteUserConfig> list = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
        Collections.sort(list, new Comparator<RemoteUserConfig>() {
            @Override
            public int compare(RemoteUserConfig remoteUserConfig1, RemoteUserConfig remoteUserConfig2) {
                TMUserInfoBean userInfoBean1=remoteUserConfig1.getBean();
                TMUserInfoBean userInfoBean2=remoteUserConfig2.getBean();
                // A config with no bean compares equal to any other, so its position is not set by
                // timestamp.
                if(userInfoBean1==null||userInfoBean2==null){
                    return 0;
                }
                try {
                    // Earlier timestamps sort first, for example 5 before 9.
                    if(userInfoBean1.getTimeStamp()>userInfoBean2.getTimeStamp()){
                        return 1;
                    }else if(userInfoBean1.getTimeStamp()<userInfoBean2.getTimeStamp()){
                        return -1;
                    }else return 0;
                }catch ( Exception e){
                    e.printStackTrace();
                    return 0;
                }
            }
        });
        return list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards visibility changes to the analytics helper, as the resume and click handlers
        // do.
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
