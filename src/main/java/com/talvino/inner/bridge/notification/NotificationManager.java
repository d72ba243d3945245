/*
 * Shows Android status-bar notifications for one-to-one, group and official-account chat messages
 * and for call (RTC) events, through a single shared instance. The constructor loads the receive,
 * vibration and sound switches from preference settings, reads the current user id, and subscribes
 * to an RxBus stream that updates a pcAlive flag; the setters and the release method change that
 * shared state later. processNotificationByMessage runs a chain of early-return filters, picks a
 * chat id, builds an Intent for the target screen and, usually after an asynchronous
 * foreground/background check, calls setNotificationLayout. That method builds the notification
 * and posts it under the chat id's hash, so a newer notification for the same chat replaces the
 * older one. processRtcByEvent takes a shorter path to a full-screen notification with a fixed
 * ring sound.
 */
package com.talvino.inner.bridge.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.decodeMessage.NotificationMessageUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.ActivityManager;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.util.CheckProcessAsyTask;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.media.AudioUtils;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.group.GroupInfoVM;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;
import com.tencent.liteav.demo.trtc.tm.call.model.TMAudioParam;
import com.tencent.liteav.demo.trtc.utils.Contants;

import greendao.gen.Group;
import greendao.gen.OfficialAccountInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Notification manager
 */
public class NotificationManager {

    /**
     * Shared instance, created lazily by getInstance and set back to null by
     * releaseNotificaitonManager; it is public, so other code can also read or overwrite it
     * directly.
     */
    public static NotificationManager INSTANCE = null;
    /**
     * Milliseconds of the last reminder accepted by isFrequentRemind; static, so it outlives any
     * one instance, and reset to 0 on release.
     */
    public static AtomicLong lastRemindTime = new AtomicLong(0);
    private final L logger = new L(this.getClass().getSimpleName());
    private Context mContext = null;
    private android.app.NotificationManager mNotificationMgr = null;
    /**
     * Settings switches loaded in the constructor: this one gates processNotificationByMessage as
     * a whole, while mVibration and mSound control vibration and sound in setNotificationLayout
     * and doSoundAndViration.
     */
    private boolean mRecNewNotification = false;
    private boolean mVibration = false;
    private boolean mSound = false;
    /**
     * Starts empty; processNotificationByMessage returns early while it is empty, and isSendMsg
     * overwrites it from MTCoreData on every call.
     */
    private String mCurUserId = "";
    /**
     * Chat id of the latest message that passed the filters; a later message can change it before
     * an async callback runs, so the callbacks use the local copy requestChatId instead.
     */
    protected String mChatId = "";
    /**
     * Set by the RxBus subscriber from MessageModel events of type 203; the notification callbacks
     * consult TMApplication.isPcAlive() rather than this field.
     */
    private boolean pcAlive;
    /**
     * Subscription handle kept so releaseNotificaitonManager can dispose it and stop the
     * subscriber from updating this instance.
     */
    private Disposable subscribe;
    private String beforeChannelId;

    private NotificationManager(Context context) {
        mContext = context;
        mNotificationMgr = (android.app.NotificationManager) mContext.getSystemService((Context.NOTIFICATION_SERVICE));
        try {
            // Prefer the cached setting object from the shared-preference bridge; if the bridge or
            // its setting is null, or the lookup or cast throws, a fresh FTSharedPrefSetting is
            // read from the same preference file, so the three switches still get loaded.
            FTSharedPrefManager bridge = (FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext());
            if (bridge != null && bridge.getKDPreferenceSetting() != null) {
                FTSharedPrefSetting kdPreferenceSetting = bridge.getKDPreferenceSetting();
                mRecNewNotification = kdPreferenceSetting.getReceiveNewNotification();
                mVibration = kdPreferenceSetting.getVibrationReminder();
                mSound = kdPreferenceSetting.getSoundReminder();
            } else {
                FTSharedPrefSetting preferenceSetting = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting());
                mRecNewNotification = preferenceSetting.getReceiveNewNotification();
                mVibration = preferenceSetting.getVibrationReminder();
                mSound = preferenceSetting.getSoundReminder();
            }
        } catch (Exception e) {
            FTSharedPrefSetting preferenceSetting = new FTSharedPrefSetting(mContext, FTSharedPrefManager.getPrefNameSetting());
            mRecNewNotification = preferenceSetting.getReceiveNewNotification();
            mVibration = preferenceSetting.getVibrationReminder();
            mSound = preferenceSetting.getSoundReminder();
            e.printStackTrace();
        }

        // mCurUserId is empty on construction, so this always asks MTCoreData; if that throws,
        // only a log line is written and the id stays empty. Because the empty check in
        // processNotificationByMessage comes before isSendMsg refreshes the id, message
        // notifications stay blocked until setCurUserId supplies one.
        try {
            if (GeneralUtils.isNullOrEmpty(mCurUserId)) {
                mCurUserId = MTCoreData.getDefault().getUserid();
            }
        } catch (Exception e) {
            logger.info("获取当前userid失败");
        }

        // Lives as long as this instance; only events whose type is 203 touch pcAlive, copying
        // their isActive value, and null events are ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null && messageModel.getType() == 203) {
                    pcAlive = messageModel.isActive();
                }
            }
        });
    }


    /**
     * Singleton mode
     */
    public static NotificationManager getInstance(Context context) {
        // Not synchronized; the context from the first call is kept, and context arguments on
        // later calls are ignored until release clears INSTANCE.
        if (INSTANCE == null) {
            INSTANCE = new NotificationManager(context);
        }

        return INSTANCE;
    }

    /**
     * Initial the userId
     */
    public void setCurUserId(String userID) {
        mCurUserId = userID;
    }

    /**
     * Check the message sent by the current user
     */
    private boolean isSendMsg(String userID) {
        logger.info("推送获取的userid" + userID + ",curUserid" + mCurUserId);
        // Refreshes the current id on every call, replacing whatever setCurUserId stored; returns
        // true only when both ids are non-empty and equal.
        mCurUserId = MTCoreData.getDefault().getUserid();
        return GeneralUtils.isNotNullOrEmpty(userID) && GeneralUtils.isNotNullOrEmpty(mCurUserId) && userID.equals(mCurUserId);
    }

    //通知过滤处理
    public void processNotificationByMessage(MessageInfo processMessageInfo, final boolean checkProcess) {
        if (processMessageInfo == null)
            return;

        // Master switch from settings: when off, no message of any kind is shown.
        if (!mRecNewNotification)
            return;

        // Contact type 4 never produces a notification; intValue() unboxes the Integer, so a null
        // contact type throws a NullPointerException here.
        if (processMessageInfo.getContactType().intValue() == 4)
            return;

        //非公众号的错误消息不展示通知
        if (processMessageInfo.getContactType().intValue() != 3 && processMessageInfo.getMsgType().value() == MTMessageType.ERROR_META_MESSAGE.value()) {
            return;
        }


        //群消息：设置了免打扰且未@全员、未@我时不弹通知
        if (processMessageInfo.getContactType().equals(1)) {
            // Group messages (contact type 1): a group with no custom meta is always dropped, even
            // when notifySet is 0. With a non-zero notifySet, the message passes only if asUsers
            // contains "@ALL" or the current user id. Example: notifySet 1 and asUsers ["u1"] for
            // current user "u2" returns here, while asUsers ["@ALL"] continues.
            int notifySet = MTCoreData.getDefault().getGroupNotifySet(processMessageInfo.getToGroupId(), DataWatcher.getInstance().getUserId());
            if (GeneralUtils.isNull(processMessageInfo.getMsgMeta().getCustomMeta())) {
                return;
            }
            if (GeneralUtils.isNotNullOrEmpty(processMessageInfo.getMsgMeta().getCustomMeta().getAsUsers())) {
                if (!processMessageInfo.getMsgMeta().getCustomMeta().getAsUsers().contains("@ALL") && !processMessageInfo.getMsgMeta().getCustomMeta().getAsUsers().contains(MTCoreData.getDefault().getUserid()) && notifySet != 0) {
                    return;
                }
            } else if (notifySet != 0) {
                return;
            }
        }

        //如果是公众号并且公众号设置了免打扰就不发通知
        if (processMessageInfo.getContactType().intValue() == 3) {
            String officialId = processMessageInfo.getOfficialAccountId();
            OfficialAccountInfo officialAccountInfo = MTCoreData.getDefault().findOfficialAccount(MTCoreData.getDefault().getUserid(), officialId);
            // The stored message setting is parsed as an int; any non-zero value suppresses the
            // notification, and a non-numeric value throws NumberFormatException. When the account
            // is not found locally, processing continues.
            if (officialAccountInfo != null && Integer.parseInt(officialAccountInfo.getMessageSetting()) != 0) {
                return;
            }
        }

        //消息准备中时不推送
        if (true == processMessageInfo.isReadyToPush()) {
            return;
        }

        //过滤非公众号的系统类消息
        if (!processMessageInfo.getContactType().equals(3)
                && (processMessageInfo.getMsgType() == MTMessageType.GROUP_TRANSFER ||
                processMessageInfo.getMsgType() == MTMessageType.USER_ADD ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_SET_ADMIN ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_CANCEL_ADMIN ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_TO_PUBLIC ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_TO_PRIVATE ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_STOP ||
                processMessageInfo.getMsgType() == MTMessageType.ONLINE_FILE ||
                processMessageInfo.getMsgType() == MTMessageType.ONLINE_FOLDER ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_DELETE_USER ||
                processMessageInfo.getMsgType() == MTMessageType.GROUP_EXIT)) {
            // Membership, admin, group-state and online-file message kinds continue only for
            // official accounts (contact type 3); for any other contact type they end here.
            return;
        }


        // Checked before isSendMsg reloads the id, so an id left empty by the constructor blocks
        // every message until setCurUserId fills it.
        if (GeneralUtils.isNullOrEmpty(mCurUserId))
            return;

        // Captured as finals because the process-check callbacks below run later and read them.
        final String groupID = processMessageInfo.getToGroupId();
        final String fromUserID = processMessageInfo.getFromUserId();
        final String officialId = processMessageInfo.getOfficialAccountId();


        //自己发出的消息不通知（邀请入群消息除外）
        if (isSendMsg(fromUserID) && processMessageInfo.getMsgType() != MTMessageType.INVITE_USER_JOIN)
            return;

        boolean isGroupMsg = false;
        if (processMessageInfo.getContactType().intValue() == 1)
            isGroupMsg = true;

        // Contact type picks the chat id: group id for 1, sender id for 0, official-account id for
        // 3. Any other type leaves mChatId from the previous message, and that value then keys the
        // PendingIntent.
        if (processMessageInfo.getContactType().intValue() == 1) {
            mChatId = groupID;
        } else if (processMessageInfo.getContactType().intValue() == 0) {
            mChatId = fromUserID;
        } else if (processMessageInfo.getContactType().intValue() == 3) {
            mChatId = officialId;
        }
        final String requestChatId = mChatId;

        // The display text is built once, before branching, and is shared by both the immediate
        // path and the async path.
        final String showText = NotificationMessageUtils.getNotificationMsgShowContent(processMessageInfo.getContactType(), processMessageInfo, checkProcess);


        final long timeStamp = processMessageInfo.getTimestamp();

        //不检查进程时，点击通知打开主界面
        if (checkProcess == false) {
            // Without a process check, the notification opens MainActivity with no extras and is
            // posted at once. Using mChatId.hashCode() with FLAG_UPDATE_CURRENT makes a later
            // message for the same chat reuse and update this PendingIntent. Official-account
            // messages are posted here under fromUserID, because isGroupMsg is false for them.
            Intent intent = new Intent(mContext, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, mChatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (isGroupMsg) {
                setNotificationLayout(groupID, showText, contentIntent, timeStamp);
            } else {
                setNotificationLayout(fromUserID, showText, contentIntent, timeStamp);
            }

            return;
        }

        // Official-account path: the account name comes from local data, or an empty string when
        // the account is not found, and travels in the extras for OfficialAccountActivity.
        if (processMessageInfo.getContactType().equals(3)) {
            OfficialInfoModel officialAccounts = MTCoreData.getDefault().findOfficialInfoVmById(MTCoreData.getDefault().getUserid(), processMessageInfo.getOfficialAccountId());
            OfficialInfoVm officialInfo = officialAccounts != null ? new OfficialInfoVm(officialAccounts.getOfficialAccountInfo()) : null;
            final String officialName = GeneralUtils.isNotNull(officialInfo) ? officialInfo.getOfficialName() : "";
            final Intent intent = new Intent(mContext, OfficialAccountActivity.class);
            // NEW_TASK lets the activity start from a non-Activity context such as the application
            // context; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Bundle bundle = new Bundle();
            bundle.putInt("official_chat_type_key", 3);
            bundle.putString("official_chat_id_key", officialId);
            bundle.putString("official_chat_default_name", officialName);
            intent.putExtras(bundle);
            // The listener fires only after the async process check completes, so any notification
            // appears after this method has returned.
            CheckProcessAsyTask task = new CheckProcessAsyTask();
            task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
                @Override
                public void onProcessCheckFinished(boolean isInBackground) {
                    // Built inside the callback from requestChatId, the id captured before the
                    // check, because mChatId may already belong to a newer message.
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestChatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (isInBackground) {
                        // In the background, nothing is shown while TMApplication reports pcAlive.
                        // In the foreground, the notification is skipped only when
                        // OfficialAccountActivity is on top and already showing this account.
                        if (TMApplication.isPcAlive()) {
                            return;
                        }
                        setNotificationLayout(officialId, showText, contentIntent, timeStamp);
                    } else {
                        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
                        if (lastActivity instanceof OfficialAccountActivity) {
                            String chatingId = ((OfficialAccountActivity) lastActivity).chatingId;
                            if (!officialId.equals(chatingId)) {
                                setNotificationLayout(officialId, showText, contentIntent, timeStamp);
                            }
                        } else {
                            setNotificationLayout(officialId, showText, contentIntent, timeStamp);
                        }
                    }
                }
            });

            task.execute("");
        } else {
            // One-to-one and group path: the chat name is taken from local data when available,
            // otherwise from the name carried in the message.
            final Intent intent = new Intent(mContext, ChatListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            Bundle bundle = new Bundle();

            if (processMessageInfo.getContactType().intValue() == 0) {
                // Friend display name from the local friend model; if the friend, its data or its
                // display name is missing or empty, the sender name from the message is used.
                FriendModel friendModelByfid = MTCoreData.getDefault().getFriendModelByfid(fromUserID);
                FriendInfoVM friendInfoVM;
                String displayName = "";
                if (GeneralUtils.isNotNull(friendModelByfid) && GeneralUtils.isNotNull(friendModelByfid.getFriend())) {
                    if (GeneralUtils.isNotNull(friendInfoVM = ModelUtils.transModleToFriendVM(friendModelByfid)))
                        displayName = friendInfoVM.displayName();
                }
                displayName = GeneralUtils.isNullOrEmpty(displayName) ? processMessageInfo.getFromUserName() : displayName;
                bundle.putInt("chat_type_key", 0);
                bundle.putString("chat_id_key", fromUserID);
                bundle.putString("chat_default_name", displayName);
            } else {
                // Group name from the locally stored group, falling back to the group name in the
                // message when the group is unknown or its name is empty.
                Group groupById = MTCoreData.getDefault().getGroupById(groupID);
                String groupName = "";
                if (GeneralUtils.isNotNull(groupById)) {
                    groupName = new GroupInfoVM(groupById).getGroupName();
                }
                groupName = GeneralUtils.isNullOrEmpty(groupName) ? processMessageInfo.getGroupName() : groupName;
                bundle.putInt("chat_type_key", 1);
                bundle.putString("chat_id_key", groupID);
                bundle.putString("chat_default_name", groupName);
            }
            intent.putExtras(bundle);
            CheckProcessAsyTask task = new CheckProcessAsyTask();
            // Copied into a final local so the anonymous listener can read it.
            final boolean finalIsGroupMsg = isGroupMsg;
            task.setProcessCheckFinishedListener(new CheckProcessAsyTask.IProcessCheckFinishedListener() {
                @Override
                public void onProcessCheckFinished(boolean isInBackground) {
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestChatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Same suppression rules as the official-account branch, applied to the group
                    // or sender id.
                    if (isInBackground) {
                        if (TMApplication.isPcAlive()) {
                            return;
                        }
                        if (finalIsGroupMsg) {
                            setNotificationLayout(groupID, showText, contentIntent, timeStamp);
                        } else {
                            setNotificationLayout(fromUserID, showText, contentIntent, timeStamp);
                        }

                    } else {
                        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
                        // Foreground suppression compares against the chat open in
                        // ChatListActivity: the group id for group messages, otherwise the sender
                        // id. Example: viewing group "g1", a message to "g1" shows nothing, while
                        // a message to "g2" is posted.
                        if (lastActivity instanceof ChatListActivity) {
                            String chatingId = ((ChatListActivity) lastActivity).chatingId;
                            if (finalIsGroupMsg) {
                                if (!groupID.equals(chatingId)) {
                                    setNotificationLayout(groupID, showText, contentIntent, timeStamp);
                                }
                            } else {
                                if (!fromUserID.equals(chatingId)) {
                                    setNotificationLayout(fromUserID, showText, contentIntent, timeStamp);
                                }
                            }
                        } else {
                            if (finalIsGroupMsg) {
                                setNotificationLayout(groupID, showText, contentIntent, timeStamp);
                            } else {
                                setNotificationLayout(fromUserID, showText, contentIntent, timeStamp);
                            }

                        }
                    }
                }
            });

            task.execute("");

        }
    }

    //构建notification的布局
    private void setNotificationLayout(String chatId, String showText, PendingIntent contentIntent, long timeStamp) {

        // On Android 8.0 (API 26) and above a notification must name a channel, so the shared
        // channel is registered before building; below that, channelId stays empty.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = CHANNEL_ID;
            createNotificationChannel(mContext, CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_MAX);
        }
        long curMillis = TimeHelper.getCurMillis();
        // setWhen uses the current time; the timeStamp argument is not used in building the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setTicker(showText)
                .setWhen(curMillis)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(showText)
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launcher_logo))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // API 21 and above get the alpha small icon; older versions use the launcher bar icon.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.notify_aphla_small_icon);
        } else {
            builder.setSmallIcon(R.mipmap.icon_launcher_bar);
        }
        Notification notification = builder.build();

        // The sound is attached to the notification as a raw-resource URI, so it plays when the
        // notification is posted; AudioUtils.switchPlayMode(false) is called first whenever the
        // audio mode is not MODE_NORMAL.
        if (mSound) {
            //非普通音频模式时先切换回普通模式
            if (AudioUtils.getInstance().getAudioMgr().getMode() != AudioManager.MODE_NORMAL)
                AudioUtils.getInstance().switchPlayMode(false);
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.msg_remind);
            notification.sound = uri;
        }

        // Vibrates immediately through Vibrator, separate from the notification: the pattern {300,
        // 500} with repeat -1 waits 300 ms, then vibrates 500 ms once.
        if (mVibration) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{300, 500}, -1);
        }

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // A plain assignment, so any flags the builder set are replaced by FLAG_AUTO_CANCEL alone,
        // which dismisses the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The id is the chat id's hash, so a newer message for the same chat replaces the shown
        // one; cancelNotificaitonById needs this same hash value.
        mNotificationMgr.notify(chatId.hashCode(), notification);
    }


    /**
     * release the instance
     */
    public void releaseNotificaitonManager() {
        // Turns all switches off, clears the user id and the static reminder time, and drops the
        // singleton; the next getInstance builds a new instance that reloads the settings and
        // subscribes again.
        mRecNewNotification = false;
        mVibration = false;
        mSound = false;
        lastRemindTime.set(0);
        mCurUserId = "";
        INSTANCE = null;
        subscribe.dispose();
        subscribe = null;
    }

    public void setmRecNewNotification(boolean receiveNotification) {
        // Changes only this instance's in-memory switch; it takes effect on the next message.
        mRecNewNotification = receiveNotification;
    }

    public void setmVibration(boolean vibration) {
        mVibration = vibration;
    }

    public void setmSound(boolean sound) {
        mSound = sound;
    }

    /**
     * Check whether you will remind continuously at present
     */
    private boolean isFrequentRemind() {
        // True when fewer than 3000 ms have passed since the last accepted reminder; only a
        // non-frequent call moves the timestamp, so a burst is measured from its first reminder.
        // Example: calls at t=0, 2000 and 3500 ms return false, true and false, with 3500 - 0 >=
        // 3000. Right after a reset to 0, the first call is never frequent.
        long ceiling = System.currentTimeMillis();
        long lastTime = lastRemindTime.get();
        boolean isFrequent = ceiling - lastTime < 3000L;
        if (!isFrequent) {
            lastRemindTime.set(ceiling);
        }
        return isFrequent;
    }

    /**
     * sound and viberate
     */
    private void doSoundAndViration() {
        // Unlike setNotificationLayout, this uses the system default notification sound rather
        // than the app's raw resource.
        if (mSound) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
            try {
                ringtone.play();
            } finally {
                ringtone.stop();
            }
        }
        if (mVibration) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{300, 500}, -1);
        }
    }

    /**
     * One channel id is shared by message and call notifications, so both have the importance
     * given when the channel is created.
     */
    private static final String CHANNEL_ID = "tm_notifications";
    private static final String CHANNEL_NAME = "\u9ea6\u901a\u6d88\u606f\u63a8\u9001";

    //取消所有notification
    public void cancelAllNotifications() {
        // Removes every notification posted through this system manager, both messages and calls.
        if (mNotificationMgr != null) {
            mNotificationMgr.cancelAll();
        }
    }

    //按id取消notification
    public void cancelNotificaitonById(int chatID) {
        // Expects the hashCode of the chat id string that was used when posting, for example
        // groupId.hashCode().
        if (mNotificationMgr != null) {
            mNotificationMgr.cancel(chatID);
        }
    }


    /**
     * 创建通知通道
     *
     * @param context     上下文
     * @param channelId   通道id 这里采用不同的id可以配置不同的通知样式
     * @param channelName 通道名称
     * @param importance  通道重要等级
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    //---------------------------------------------RTC模块通知---------------------------------------------------------


    public void processRtcByEvent(String userId, String showText, TMAudioParam param, int rtcType) {
        // A random request code gives each call event its own PendingIntent, so extras from
        // different events do not overwrite each other. The extras tell MainActivity the RTC type,
        // the caller and the audio parameters. timeStamp is passed on but not used when building.
        final long timeStamp = TimeHelper.getCurMillis();
        int random = new Random().nextInt();
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();

        bundle.putInt("jump_rtc_type", rtcType);
        bundle.putString("jump_rtc_type_from_userId", userId);
        bundle.putBoolean("jump_Rtc", true);
        bundle.putSerializable(Contants.EXTRA_AUDIO_PARAM, param);
        intent.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setRtcNotificationLayout(userId, showText, contentIntent, timeStamp);
    }


    //构建notification的布局
    private void setRtcNotificationLayout(String chatId, String showText, PendingIntent contentIntent, long timeStamp) {


        // Unlike message notifications, this always plays the invite sound and vibrates, ignoring
        // mSound, mVibration and mRecNewNotification, and it adds a full-screen intent.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = CHANNEL_ID;
            createNotificationChannel(mContext, CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_MAX);
        }
        long curMillis = TimeHelper.getCurMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setTicker(showText)
                .setWhen(curMillis)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(showText)
                .setContentIntent(contentIntent)
                .setFullScreenIntent(contentIntent, true) //高优先级
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launcher_logo))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.notify_aphla_small_icon);
        } else {
            builder.setSmallIcon(R.mipmap.icon_launcher_bar);
        }
        Notification notification = builder.build();

        //非普通音频模式时先切换回普通模式
        if (AudioUtils.getInstance().getAudioMgr().getMode() != AudioManager.MODE_NORMAL)
            AudioUtils.getInstance().switchPlayMode(false);
        // Uses the call-invite raw resource, the same one playSound uses, instead of the message
        // reminder sound.
        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.music_invite_request);
        notification.sound = uri;


        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        //震动频率
        vibrator.vibrate(new long[]{300, 500}, -1);

        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Keyed by userId.hashCode(), the same id a one-to-one message from that user gets, so a
        // call notification and a chat notification from one user replace each other.
        mNotificationMgr.notify(chatId.hashCode(), notification);
    }


    //---------------------------------------------播放铃声---------------------------------------------------------

    public void playSound(Context context) {
        // Uses the context passed in rather than mContext, and plays the call-invite resource
        // directly through Ringtone, without posting a notification.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.music_invite_request);
        Ringtone rt = RingtoneManager.getRingtone(context, uri);
        rt.play();
    }


}
