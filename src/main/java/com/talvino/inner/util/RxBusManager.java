/*
 * Routes events from the MTRxBus into app-wide reactions through a lazily built singleton. init()
 * subscribes one consumer for each of six event classes. Network changes are re-posted as
 * StatusEvent on BizRxBus and kept in the static mStatus. MessageModel events are dispatched by
 * type code to notifications, dialogs, shared preferences, alarms and incoming-call handling,
 * notices upload logs, MidDataModel results are handed to the DataWatcher, DataModel events are
 * only logged, and a kick-out runs the sign-out sequence. Every subscription is kept in one
 * CompositeDisposable, so events are handled only between init() and clear().
 */
package com.talvino.inner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zennoza.tm.tminner.android.pojo.message.RtcState;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.KickoutModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.DeviceType;
import com.zennoza.tm.tminner.android.pojo.sys.Notice;
import com.zennoza.tm.tminner.android.pojo.viewmodel.DataModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.network.NetworkEvent;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.appWidget.MicAppWidgetProvider;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.event.StatusEvent;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.trtc.TrtcAudioRoomWatcher;
import com.talvino.inner.trtc.TrtcManager;
import com.talvino.inner.trtc.TrtcUtils;
import com.talvino.inner.trtc.TrtcVideoRoomWatcher;
import com.talvino.inner.util.upLoadLog.UploadLogUtil;
import com.talvino.tm_mid_transform_lib.RxBusBiu.MidDataModel;
import com.talvino.tm_mid_transform_lib.util.MidHandlerMsg;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.utils.SystemUtils;

import greendao.gen.GroupFileInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

/**
 * @module rxBus管理类
 */
public class RxBusManager {
    /**
     * Volatile so that the double-checked lock in getInstance() publishes a fully built instance
     * to other threads.
     */
    private static volatile RxBusManager instance;
    private L l = new L(getClass().getSimpleName());
    /**
     * Holds every subscription made by init(); clear() disposes it and then sets the field to
     * null.
     */
    private CompositeDisposable composite_Application = new CompositeDisposable();
    /**
     * Last network status seen by the NetworkEvent consumer. It is static, so it can be read
     * without the instance, and it stays null until the first mapped network event arrives.
     */
    public static StatusEvent.EVENTTYPE mStatus;
    /**
     * Captured once when the instance is built; only the MidDataModel consumer writes through this
     * reference, while the other handlers call DataWatcher.getInstance() afresh.
     */
    public DataWatcher dataWatcher = DataWatcher.getInstance();

    //局部单例模式
    public static RxBusManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RxBusManager.class) {
                if (instance == null) {
                    instance = new RxBusManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is received until these subscriptions exist, so this must run before any of the six
     * event classes are expected.
     */
    public void init() {
        // The subscription is added to the composite right after it is made, so clear() can
        // dispose it.
        Disposable disposable_network = MTRxBus.getDefault().tObservable(NetworkEvent.class)
                .subscribe(new Consumer<NetworkEvent>() {
                    @Override
                    public void accept(NetworkEvent event) throws Exception {
                        l.i("网络变化了, type:" + event.getEventType().name());
                        NetworkEvent.EVENTTYPE eventType = event.getEventType();
                        // Each network event type maps to the StatusEvent constant of the same
                        // name; a type with no branch here is ignored, posts nothing and leaves
                        // mStatus unchanged.
                        if (eventType == NetworkEvent.EVENTTYPE.CONNECT_START) {
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECT_START));
                            mStatus = StatusEvent.EVENTTYPE.CONNECT_START;
                        } else if (eventType == NetworkEvent.EVENTTYPE.CONNECT_FETCH_BEGIN) {
                            mStatus = StatusEvent.EVENTTYPE.CONNECT_FETCH_BEGIN;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECT_FETCH_BEGIN));
                        } else if (eventType == NetworkEvent.EVENTTYPE.CONNECT_FETCH_END) {
                            mStatus = StatusEvent.EVENTTYPE.CONNECT_FETCH_END;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECT_FETCH_END));
                        } else if (eventType == NetworkEvent.EVENTTYPE.CONNECT_MOBILE) {
                            mStatus = StatusEvent.EVENTTYPE.CONNECT_MOBILE;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECT_MOBILE));
                        } else if (eventType == NetworkEvent.EVENTTYPE.CONNECTED_WIFI) {
                            mStatus = StatusEvent.EVENTTYPE.CONNECTED_WIFI;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECTED_WIFI));
                        } else if (eventType == NetworkEvent.EVENTTYPE.LOST_CONNECT) {
                            mStatus = StatusEvent.EVENTTYPE.LOST_CONNECT;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.LOST_CONNECT));
                        } else if (eventType == NetworkEvent.EVENTTYPE.CONNECT_FETCH_TIMEOUT) {
                            mStatus = StatusEvent.EVENTTYPE.CONNECT_FETCH_TIMEOUT;
                            BizRxBus.getDefault().post(new StatusEvent(StatusEvent.EVENTTYPE.CONNECT_FETCH_TIMEOUT));
                        }
                    }
                });
        composite_Application.add(disposable_network);
        Disposable disposable_message = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageVm) {
                        // Null events are skipped; otherwise the type code picks one case, and
                        // unknown codes fall to default with no effect.
                        if (messageVm != null) {
                            switch (messageVm.getType()) {
                                case HandlerMsg.WHAT_RECEIVE_MSG:
                                    // Messages flagged as not to notify return here, leaving the
                                    // consumer without any notification.
                                    if (!messageVm.isNotify()) {
                                        return;
                                    }
                                    //收到会话通知（展示通知）
                                    if (!TMApplication.isKictOut()) {
                                        NotificationManager.getInstance(TMApplication.getContext()).processNotificationByMessage(messageVm.getMessage(), true);
                                    }
                                    break;
                                case HandlerMsg.WHAT_VERIFICATION_NOTIFY:
                                    // Verification notices pass false as the second argument,
                                    // unlike chat messages which pass true, and they are shown
                                    // even after a kick-out.
                                    NotificationManager.getInstance(TMApplication.getContext()).processNotificationByMessage(messageVm.getMessage(), false);
                                    break;
                                case HandlerMsg.WHAT_SCHEDULE_TIP_FETCH_END:
                                    // The dialog opens only if the core data still reports a
                                    // pending schedule tip once the fetch has finished.
                                    if (MTCoreData.getDefault().isExitsSheduleTip()) {
                                        l.i("isExitsSheduleTiptrue");
                                        LoginManager.getInstance().showScheduleTipDialog();
                                    }
                                    break;
                                case HandlerMsg.WHAT_SCHEDULE_TIP_END:
                                    //日程状态变更，存在日程提醒时重新弹出提醒
                                    if (MTCoreData.getDefault().isExitsSheduleTip()) {
                                        LoginManager.getInstance().showScheduleTipDialog();
                                    }
                                    break;
                                case HandlerMsg.WHAT_NOTIFY_GROUP_DOWNLOAD:
                                    String recIdStr = messageVm.getParam();
                                    // The param carries the record id; the file is looked up for
                                    // the current user, and nothing happens when no record
                                    // matches.
                                    GroupFileInfo bean = MTCoreData.getDefault().findGroupFileByRecid(DataWatcher.getInstance().getUserId(), recIdStr);
                                    if (GeneralUtils.isNotNull(bean)) {
                                        ChatUtils.asyncNotifyGroupFileDownload(bean.getRecId(), bean.getGroupId());
                                    }
                                    break;
                                case HandlerMsg.WHAT_UPDATE_GROUP_IS_PUBLIC:
                                    // Both a group's public flag change and a group avatar change
                                    // end in the same refresh of the group divide list.
                                    DataWatcher.getInstance().setGroupDivideListNotify();
                                    break;
                                case HandlerMsg.WHAT_RECEIVE_OFFICIAL_MSG:
                                    if (!messageVm.isNotify()) {
                                        return;
                                    }
                                    if (!TMApplication.isKictOut()) {
                                        NotificationManager.getInstance(TMApplication.getContext()).processNotificationByMessage(messageVm.getMessage(), true);
                                    }
                                    break;
                                case HandlerMsg.WHAT_UPDATE_GROUP_AVATOR:
                                    DataWatcher.getInstance().setGroupDivideListNotify();
                                    break;
                                case HandlerMsg.WHAT_GREENDAO_ERRPR:
                                    l.i("底层数据库报错，返回到登陆页面  WHAT_GREENDAO_ERRPR");
                                    // The sign-out runs first and the process is killed
                                    // afterwards, so nothing after this line in the consumer
                                    // executes.
                                    LoginManager.getInstance().logoutToLogin();
                                    android.os.Process.killProcess(android.os.Process.myPid());//保证数据清空
                                    break;
                                case HandlerMsg.WHAT_VPN_SUCCESS:
                                    l.error("connect log throwable WHAT_VPN_SUCCESS:true");
                                    MTSDKCore.getDefault().reSetConnectStatus(false);
                                    break;
                                case HandlerMsg.WHAT_ENABLE_MICKEY_RSP:
                                    // The map must hold an Integer under status, since the cast to
                                    // int throws on a missing or non-integer value. A status of 11
                                    // is logged but not written, so the stored micStatus keeps its
                                    // earlier value. A null or empty token or activation code also
                                    // leaves its stored value untouched.
                                    Map<String,Object> map = messageVm.getMap_micKey();
                                    // Opens the micKey file with MODE_PRIVATE, while the
                                    // WHAT_MICKEY_NTY case opens the same file with
                                    // MODE_MULTI_PROCESS.
                                    SharedPreferences.Editor mPreferencesEditor = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_PRIVATE).edit();
                                    int status = (int)map.get("status");
                                    if (status == 11){
                                        l.i("WHAT_ENABLE_MICKEY_RSP"+ status);
                                    }else{
                                        mPreferencesEditor.putInt("micStatus",(int)map.get("status"));
                                    }
                                    if (GeneralUtils.isNotNullOrEmpty((String) map.get("micKeyToken")))  {
                                        mPreferencesEditor.putString("micKeyToken",(String)map.get("micKeyToken"));
                                    }
                                    if (GeneralUtils.isNotNullOrEmpty((String) map.get("activationCode"))){
                                        mPreferencesEditor.putString("activationCode",(String)map.get("activationCode"));
                                    }
                                    // commit() writes synchronously, so the values are stored
                                    // before the token notice is posted and the widget service
                                    // starts.
                                    mPreferencesEditor.commit();
                                    // Re-posts the received status as text, so a status of 3 is
                                    // posted as the string "3" with type WHAT_MICKEY_TOKEN_NOTIFY.
                                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(""+status, HandlerMsg.WHAT_MICKEY_TOKEN_NOTIFY)));
                                    //监听应用widgetUI状态变化的RxBus
                                    MicAppWidgetProvider.startService(MTSDKCore.getDefault().getAppContext());
                                    break;
                                case HandlerMsg.WHAT_MICKEY_NTY:
                                    // Follows the same storage rules as WHAT_ENABLE_MICKEY_RSP,
                                    // but posts no token notice on BizRxBus before starting the
                                    // widget service.
                                    Map<String,Object> mapNty = messageVm.getMap_micKey();
                                    SharedPreferences.Editor preferencesNty = TMApplication.getContext().getSharedPreferences("micKey", Context.MODE_MULTI_PROCESS).edit();
                                    int stat = (int)mapNty.get("status");
                                    if (stat == 11){
                                        l.i("WHAT_MICKEY_NTY"+ stat);
                                    }else{
                                        preferencesNty.putInt("micStatus",(int)mapNty.get("status"));
                                    }
                                    if(GeneralUtils.isNotNullOrEmpty((String) mapNty.get("micKeyToken")) ){
                                        preferencesNty.putString("micKeyToken",(String)mapNty.get("micKeyToken"));
                                    }
                                    if (GeneralUtils.isNotNullOrEmpty((String) mapNty.get("activationCode"))){
                                        preferencesNty.putString("activationCode",(String)mapNty.get("activationCode"));
                                    }
                                    preferencesNty.commit();
                                    //监听应用widgetUI状态变化的RxBus
                                    MicAppWidgetProvider.startService(MTSDKCore.getDefault().getAppContext());
                                    break;
                                case HandlerMsg.WHAT_SCHEDULE_TIP_TO_MESSAGEVM:
                                    // Schedule tips become notifications only while the app is in
                                    // the background.
                                    if (TMApplication.isAppBackground) {
                                        NotificationManager.getInstance(TMApplication.getContext()).processNotificationByMessage(messageVm.getMessage(), false);
                                    }
                                    break;

                                case HandlerMsg.WHAT_TCP_DISCONNECT_FOR_MIC:

                                    // The disconnect alarm, carrying the device IP, is posted only
                                    // while a network is connected, so with no network this case
                                    // does nothing.
                                    if (NetworkUtil.isNetworkConnected(TMApplication.getContext())) {
                                        String ip = Utils.getIPAddress(TMApplication.getContext());
                                        SystemAlarmManager.getInstance().postTcpDisConnectMsg(ip);
                                    }

                                    break;
                                case HandlerMsg.WHAT_TCP_CONNECT_FOR_MIC:
                                    // A TCP reconnect clears any alarm message posted by the
                                    // disconnect case.
                                    SystemAlarmManager.getInstance().clearAlarmMsg();
                                    break;
                                case HandlerMsg.WHAT_GET_VPN_WEB_LIST:
                                    // The VPN list is requested only while a network is connected.
                                    if (NetworkUtil.isNetworkConnected(TMApplication.getContext())) {
                                        l.i("requsetVpnList");
                                        AppHttpManager.getInstance().requsetVpnList();
                                    }
                                    break;
                                case HandlerMsg.WHAT_NTY_RTC_SUCCESS:
                                    System.out.println("WHAT_NTY_RTC_SUCCESS");
                                    // RxBusManager.this reaches the outer instance from inside the
                                    // anonymous Consumer.
                                    RxBusManager.this.onProcessRtcNty(messageVm);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        composite_Application.add(disposable_message);

        Disposable disposable_Exception = MTRxBus.getDefault().tObservable(Notice.class)
                .subscribe(new Consumer<Notice>() {
                    @Override
                    public void accept(Notice notice) throws Exception {
                        l.i("accept: receive notice" + notice.getNotice());
                        //UI收到通知，额外上传本地log到服务器
                        UploadLogUtil.uploadLog(notice.getNotice());
                    }
                });
        composite_Application.add(disposable_Exception);

        // Fills the DataWatcher with the lists delivered as MidDataModel, one setter for each
        // known type.
        Disposable disposable_data = MTRxBus.getDefault().tObservable(MidDataModel.class)
                .subscribe(new Consumer<MidDataModel>() {
                    @Override
                    public void accept(MidDataModel messageVm) {
                        if (messageVm != null) {
                            // Pending accounts read getAllConversationVm(), the same getter as the
                            // all-conversation case, but store the result through
                            // setPendingConversationVm().
                            switch (messageVm.getType()) {
                                case MidHandlerMsg.MID_WHAT_DATA_FRIEND_DIVIDE:
                                    l.i("accept: receive all friendgroups end");
                                    dataWatcher.setAllFriendGroupsVM(messageVm.getAllFriendGroupsVM());
                                    break;
                                case MidHandlerMsg.MID_WHAT_DATA_GROUP_DIVIDE:
                                    l.i("accept: receive all groupdivides end");
                                    dataWatcher.setAllGroupDividesVM(messageVm.getAllGroupDividesVM());
                                    break;
                                case MidHandlerMsg.MID_WHAT_DATA_OFFICIAL_ACCOUNTS:
                                    l.i("accept: receive all allOfficialInfosVm end");
                                    dataWatcher.setAllOfficialInfoVm(messageVm.getAllOfficialInfosVm());
                                    break;
                                case MidHandlerMsg.MID_WHAT_DATA_ALL_CONVERSATION:
                                    l.i("已收到会话数据");
                                    dataWatcher.setAllConversationVm(messageVm.getAllConversationVm());
                                    break;
                                case MidHandlerMsg.MID_WHAT_DATA_PENDING_ACCOUNTS:
                                    l.i("accept: receive all pendingConversation end");
                                    dataWatcher.setPendingConversationVm(messageVm.getAllConversationVm());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        composite_Application.add(disposable_data);

        Disposable disposable_allData = MTRxBus.getDefault().tObservable(DataModel.class)
                .subscribe(new Consumer<DataModel>() {
                    @Override
                    public void accept(DataModel messageVm) {
                        if (messageVm != null) {
                            // Only logs the three known types; nothing is read from or stored out
                            // of the DataModel.
                            switch (messageVm.getType()) {
                                case HandlerMsg.WHAT_DATA_ALL_FRIEND_DIVDIE:
                                    l.i("accept: receive all friendgroups end");
                                    break;
                                case HandlerMsg.WHAT_DATA_ALL_GROUP_DIVDIE:
                                    l.i("accept: receive all groupdivides end");
                                    break;
                                case HandlerMsg.WHAT_DATA_ALL_OFFICIAL_DIVDIE:
                                    l.i("accept: receive all allOfficialInfosVm end");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
        composite_Application.add(disposable_allData);

        Disposable disposable_kick = MTRxBus.getDefault().tObservable(KickoutModel.class)
                .subscribe(new Consumer<KickoutModel>() {
                    @Override
                    public void accept(KickoutModel kickoutModel) throws Exception {
                        // The notice with code 918 is posted first. The kick-out is then
                        // processed, downloads are cancelled and the call screen is closed, in
                        // that order.
                        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(918)));
                        processKickInfo(kickoutModel);
                        //取消所有下载
                        DownLoadManager.getInstance().cancelAllDownload();
                        //退出trtc会议
                        TrtcManager.getINSTANCE().onDestroyActivity(TMApplication.getContext());
                        l.i("account was kickout end");
                    }
                });
        composite_Application.add(disposable_kick);
    }

    /**
     * Handles an incoming call invite carried in the message map. If no call screen is open, it
     * builds the call parameters and then either shows a notification while the app is in the
     * background or opens the room after 500 ms while it is in the foreground. If a call screen is
     * already open, it answers the caller with a Busy request instead.
     */
    private void onProcessRtcNty(MessageModel messageVm) {
        if (!TrtcManager.getINSTANCE().isOpenRtcActivity()) {
            Map<String, Object> map_micKey = messageVm.getMap_micKey();
            final String roomId = (String) map_micKey.get("roomId");
            final String fromUserId = (String) map_micKey.get("fromUserId");
            final String rtcToken = (String) map_micKey.get("rtcToken");
            // The map must hold roomId, fromUserId and rtcToken as strings and rtcType as an
            // Integer, or the casts throw.
            final int rtcType = (int) map_micKey.get("rtcType");

            String user_id = DataWatcher.getInstance().getUserId();
            // Falls back to the core's current user id when the DataWatcher id is null or empty.
            user_id = GeneralUtils.isNullOrEmpty(user_id) ? MTCoreData.getDefault().getCurrentUserId() : user_id;
            final TMAudioParam audioParam = TrtcUtils.getTMAudioParam(fromUserId, roomId, rtcToken, true, user_id);
            // A null parameter object ends handling silently, with no notification and no room.
            if (audioParam != null) {
                if (!SystemUtils.isRunningForeground(TMApplication.getContext())) {
                    // Stores the invite in TrtcManager before notifying, so the stored data is in
                    // place when the notification appears.
                    TrtcManager.getINSTANCE().setNotifyData(true, audioParam, rtcType);
                    // rtcType 0 takes the video wording and any other value the voice wording;
                    // both reach the same processRtcByEvent call.
                    if (rtcType == 0) {
                        String notifyText = audioParam.getName() + ":邀请你进行视频通话";
                        NotificationManager.getInstance(TMApplication.getContext()).processRtcByEvent(fromUserId, notifyText, audioParam, rtcType);
                    } else {
                        String notifyText = audioParam.getName() + ":邀请你进行语音通话";
                        NotificationManager.getInstance(TMApplication.getContext()).processRtcByEvent(fromUserId, notifyText, audioParam, rtcType);
                    }
                } else {
                    // new Handler() binds to the Looper of the calling thread, so this consumer
                    // must run on a thread that has one. The room is joined 500 ms later with
                    // whatever TMApplication.mActivity holds at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // rtcType 0 opens the video room, and any other value opens the audio
                            // room.
                            if (rtcType == 0) {
                                TrtcVideoRoomWatcher.getINSTANCE().joinRtcVideoActivity(TMApplication.mActivity, audioParam, fromUserId, DataWatcher.getInstance().getUserId());
                            } else {
                                TrtcAudioRoomWatcher.getINSTANCE().joinRtcAudioActivity(TMApplication.mActivity, audioParam, fromUserId, DataWatcher.getInstance().getUserId());
                            }
                        }
                    }, 500);
                }
            }
        } else {
            Map<String, Object> map_micKey = messageVm.getMap_micKey();
            final String roomId = (String) map_micKey.get("roomId");
            final String fromUserId = (String) map_micKey.get("fromUserId");
            final int rtcType = (int) map_micKey.get("rtcType");
            // The two calls differ only in the sixth argument, which is 0 for rtcType 0 and 1 for
            // any other type; both report RtcState.Busy.
            if (rtcType == 0) {
                TrtcUtils.sendRtcOverReq(roomId, fromUserId, DataWatcher.getInstance().getUserId(), RtcState.Busy.value(), 0, 0, fromUserId);
            } else {
                TrtcUtils.sendRtcOverReq(roomId, fromUserId, DataWatcher.getInstance().getUserId(), RtcState.Busy.value(), 0, 1, fromUserId);
            }
        }
    }

    /**
     * Saves the kick-out model in MTCoreData before logging out. It then names the other device
     * for doKickOut: Android or iPhone by device type, and a generic device label for any other
     * type.
     */
    private void processKickInfo(KickoutModel kickoutVm) {
        l.i("KickoutVm:" + kickoutVm.toString() + ";deviceType:" + kickoutVm.getDeviceType());
        MTCoreData.getDefault().setKickoutModel(kickoutVm);
        if (kickoutVm.getDeviceType() == com.zennoza.tm.tminner.android.pojo.sdkenum.DeviceType.MOBILE_ANDROID.getValue()) {

            LoginManager.getInstance().doKickOut("Android");
        } else if (kickoutVm.getDeviceType() == com.zennoza.tm.tminner.android.pojo.sdkenum.DeviceType.MOBILE_IOS.getValue()) {
            LoginManager.getInstance().doKickOut("iPhone");
        } else {
            LoginManager.getInstance().doKickOut("设备");
        }
    }

    public void clear() {
        // The null check makes a second call do nothing, since the first call disposes every
        // subscription and nulls the field.
        if (null != composite_Application) {
            composite_Application.dispose();
            composite_Application = null;
        }
    }

}
