/*
 * Handles the end of a login session and shows schedule reminders, as one lazily created object
 * shared by the whole process. Kick-out, expired-token, unbound-phone and other error entry points
 * all go through showToLoginUI. That method wipes the stored user data first, then shows a
 * one-button dialog on the top screen. The dialog's button resets the caches, closes every screen
 * and opens LoginActivity. Schedule reminders are read one at a time from MTCoreData, turned into
 * text by dealWithTipMsg and shown in a two-button dialog; either button marks the reminder read.
 * The dialog fields and the two showing flags stop repeated triggers from stacking dialogs.
 */
package com.talvino.inner.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.zennoza.library_push.PushService;
import com.zennoza.tm.tminner.android.pojo.sdkbean.account.UserInfoModel;
import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.capability.log.LogFormat;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.calendar.ScheduleDetailActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.login.LoginActivity;
import com.talvino.inner.activity.main.MainActivity;
import com.talvino.inner.appWidget.MicAppWidgetProvider;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefUnreadcount;
import com.talvino.inner.bridge.notification.NotificationManager;
import com.talvino.inner.bridge.session.UserSession;
import com.talvino.inner.constant.Constants;
import com.talvino.inner.download.DownLoadManager;
import com.talvino.inner.sdkServices.KillSelfService;
import com.talvino.inner.view.dialog.TMAlertDialog;

import greendao.gen.Account;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();
    private boolean mEnable = false;
    private String mUserId;
    /**
     * Dialog built by showToLoginUI. showOtherException, doLoginForMain and doKickOut return early
     * while it is showing, so a second error in a row does not open a second dialog.
     */
    private TMAlertDialog mAlertDialog = null;
    /**
     * Current schedule reminder dialog. Both of its buttons cancel it and set this to null, so the
     * next reminder builds a fresh dialog.
     */
    private TMAlertDialog mTipDialog = null;

    public boolean isShceduleIsShow() {
        return shceduleIsShow;
    }

    public void setShceduleIsShow(boolean shceduleIsShow) {
        this.shceduleIsShow = shceduleIsShow;
    }

    /**
     * While true, showScheduleTipDialog returns without reading or showing anything. It is set
     * through setShceduleIsShow, and both reminder buttons set it back to false.
     */
    private boolean shceduleIsShow;
    /**
     * Latch for dealLoginOverdue: repeat token errors are dropped until the dialog button or
     * releaseAll resets it.
     */
    private boolean mShowingLoginOverdue = false;
    /**
     * Latch for dealUnbindPhone. No method here sets it back to false; only a new instance created
     * after releaseAll starts with it false.
     */
    private boolean mShowingSafePhone = false;

    private L mL = new L(LoginManager.class);

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile LoginManager instance;


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private LoginManager() {
        mL.i("init LoginManager");
        // The user id is read once, when the instance is created, so it reflects whoever was
        // logged in at that time.
        UserSession session = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", TMApplication.getContext());
        mUserId = session.getUserId();
    }

    /**
     * 显示异常弹层
     */
    public void showOtherException(int resId) {
        // The resource id is resolved to text, and the full logout path runs: showToLoginUI clears
        // user data before it shows the message.
        mL.i(TAG + ", showOtherException");
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mL.i(TAG + ", mAlertDialog is showing , so return.");
            return;
        }
        String str = TMApplication.getContext().getString(resId);
        showToLoginUI(str);
    }

    /**
     * 日程提醒
     */
    public void showScheduleTipDialog() {
        // Nothing is read from MTCoreData on this path, so a pending reminder can still be shown
        // by a later call.
        if (TMApplication.isAppBackground) {
            mL.i(TAG + ", isAppBackground is true , so return.");
            return;
        }

        if (shceduleIsShow) {
            mL.i(TAG + ", shceduleIsShow is true , so return.");
            return;
        }
        // An already visible reminder is shown again so it stays in front, and the method returns,
        // so only one reminder is on screen at a time.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mL.i(TAG + ", mTipDialog is showing , so return.");
            mTipDialog.show();
            return;
        }

        // A finishing activity cannot host the dialog, so the method falls back to the
        // MainActivity instance looked up by getExitActivity.
        Activity activity = com.prirator.android.lib.ActivityManager.getInstance().getLastActivity();
        if (activity != null && activity.isFinishing()) {
            mL.i(TAG + ",showScheduleTipDialog  页面不存在，只能new一个");
            activity = com.prirator.android.lib.ActivityManager.getInstance().getExitActivity("com.talvino.inner.activity.main.MainActivity");
        }
        // With no live screen to host it, the reminder stays queued for the next call.
        if (activity == null) {
            return;
        }
        //消息体
        final ScheduleTipMsg tipMsg = MTCoreData.getDefault().getScheduleTip();
        if (GeneralUtils.isNull(tipMsg)) {
            return;
        }
        Spanned content = dealWithTipMsg(tipMsg);
        // Such a reminder is marked read, as its dialog's buttons would, and the next one is shown.
        if (content == null) {
            ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
            showScheduleTipDialog();
            return;
        }

        // Touching outside the dialog and pressing back are both blocked, so the two buttons are
        // the only way to close the dialog.
        mTipDialog = new TMAlertDialog(activity, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO, false);
        mL.i(TAG + ", mTipDialog is create，" + tipMsg.getTitle());
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialog.show();
        mL.i(TAG + ", mTipDialog is show，" + tipMsg.getTitle());
        mTipDialog.setOKText("查看日程");
        mTipDialog.setCancelText("确定");
        mTipDialog.setContextText(content);
        // The text size grows with Constants.level: level 0 gives 18, level 1 gives 20, level 2
        // gives 22.
        mTipDialog.setContextTextSize(Constants.level * 2 + 18);
        // A final copy of the reassigned local, so the anonymous listener can capture it.
        final Activity finalActivity = activity;
        mTipDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String id, int index) {
                //跳转详情-重置点击标记
                if (mTipDialog != null) {
                    mTipDialog.cancel();
                    mTipDialog = null;
                }

                mL.i(TAG + ", mTipDialog is cancel，" + tipMsg.getTitle());
                //异步请求提醒消息已读
                ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
                //重置状态-允许其他
                LoginManager.getInstance().setShceduleIsShow(false);
                Intent intent = new Intent(finalActivity, ScheduleDetailActivity.class);
                Bundle destroy = new Bundle();
                destroy.putString("scheduleid", tipMsg.getScheduleid());
                destroy.putBoolean("isScheduleTip", true);
                intent.putExtras(destroy);
                finalActivity.startActivity(intent);
            }

            @Override
            public void clickCancel(int index) {
                // Same clean-up as clickOk, but instead of opening details it calls
                // showScheduleTipDialog again to show the next pending reminder.
                if (mTipDialog != null) {
                    mTipDialog.cancel();
                    mTipDialog = null;
                }
                mL.i(TAG + ", mTipDialog is cancel，" + tipMsg.getTitle());
                //异步请求提醒消息已读
                ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
                //重置状态-允许其他
                LoginManager.getInstance().setShceduleIsShow(false);
                //显示其他dialog
                showScheduleTipDialog();
            }

            @Override
            public void singleOk(String id, int index) {

            }
        });

        mTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is consumed by returning true, so the reminder cannot be
                // dismissed that way. Auto-repeat events return false and fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 处理提醒文案
     */
    private Spanned dealWithTipMsg(ScheduleTipMsg tipMsg) {
        // Returns null for any tip type other than 0, 1 or 2. It also returns null for a type 1
        // reminder seen by anyone other than its creator. showScheduleTipDialog treats null as
        // "mark read and skip".
        int type = tipMsg.getTipType();
        // Compared with the reminder's creator to tell the initiator from a receiver in types 1
        // and 2.
        String userid = MTCoreData.getDefault().getUserid();
        Spanned showText = null;
        switch (type) {
            //0,发起- 发起提醒
            case 0:
                Date curDate = new Date();
                long curTime = curDate.getTime();
                long endTime = tipMsg.getEndTime();
                // Times are in milliseconds. The text is the title and time span on two lines.
                // Once the end has passed, the span is coloured red through HTML. For example, an
                // end of 10:00 viewed at 10:05 renders red.
                if (endTime < curTime) {
                    showText = Html.fromHtml(tipMsg.getTitle() + "<br /><font color=\"red\">" + TimeHelper.getSchedeuleTimeForTip(tipMsg.getStartTime(), tipMsg.getEndTime()) + "</font>");
                } else {
                    showText = new SpannableString(tipMsg.getTitle() + "\n" + TimeHelper.getSchedeuleTimeForTip(tipMsg.getStartTime(), tipMsg.getEndTime()));
                }
                break;

            //1.完成提醒
            case 1:
                //发起人判断
                if (userid.equals(tipMsg.getCreator())) {
                    //任务完成
                    if (tipMsg.getUnCompleteCount() == 0) {
                        //不显示 未完成人数
                        showText = new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束");
                    } else {
                        //显示 未完成人数
                        showText = new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束，尚有" + tipMsg.getUnCompleteCount() + "人未完成任务。");
                    }
                } else {
                    //接受人
                    return showText;
                }
                // For the creator, types 1 and 2 build the same text. An uncompleted count of 0
                // gives only "ended"; a count of 3 appends "尚有3人未完成任务。".
                break;
            //2.逾期提醒
            case 2:
                //发起人判断
                if (userid.equals(tipMsg.getCreator())) {
                    //任务完成
                    if (tipMsg.getUnCompleteCount() == 0) {
                        //不显示 未完成人数
                        showText = new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束");
                    } else {
                        //显示 未完成人数
                        showText = new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束，尚有" + tipMsg.getUnCompleteCount() + "人未完成任务。");
                    }
                } else {
                    //接受人：显示任务逾期

                    Date curDateLast = new Date();
                    long curTimeLast = curDateLast.getTime();
                    long endTimeLast = tipMsg.getEndTime();
                    // For a receiver, a future end time gives the minutes left, as computed by
                    // TimeHelper.difTwoMinStamp; a past or equal end time says the schedule is
                    // overdue.
                    if (endTimeLast > curTimeLast) {
                        long timeSlot = TimeHelper.difTwoMinStamp(curTimeLast, endTimeLast);
                        showText = new SpannableString("日程：" + tipMsg.getTitle() + "还有" + timeSlot + "分钟截止，请尽快完成。");
                    } else {
                        showText = new SpannableString("日程：" + tipMsg.getTitle() + "已逾期");
                    }
                }
                break;
        }
        return showText;
    }

    /**
     * 安全手机失效弹层
     */
    public void dealUnbindPhone() {
        if (mShowingSafePhone) {
            mL.i(TAG + ", mAlertDialog is showing dealUnbindPhone , so return.");
            return;
        }
        // The flag is set before the dialog is built, so a call arriving meanwhile returns at
        // once.
        mShowingSafePhone = true;
        String str = TMApplication.getContext().getString(R.string.safe_phone_overdue);
        showToLoginUI(str);
    }

    /**
     * logintoken异常
     */
    public void dealLoginOverdue() {
        if (mShowingLoginOverdue) {
            mL.i(TAG + ", mAlertDialog is showing login overdue , so return.");
            return;
        }
        // The flag is set before showing; singleOk clears it, so a later expiry can show the
        // dialog again.
        mShowingLoginOverdue = true;
        String str = TMApplication.getContext().getString(R.string.token_overdue);
        showToLoginUI(str);
    }

    public void doLoginForMain(int id) {
        // Same flow as showOtherException; id is a string resource id.
        mL.i(TAG + ", doUserOrPsdError");
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mL.i(TAG + ", mAlertDialog is showing , so return.");
            return;
        }
        String str = TMApplication.getContext().getString(id);
        showToLoginUI(str);
    }

    public void doKickOut(String deviceName) {
        mL.i(TAG + ", doKickOut content:" + deviceName);
        // A null or empty device name becomes "", so the formatted message still builds.
        if (GeneralUtils.isNullOrEmpty(deviceName)) {
            deviceName = "";
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mL.i(TAG + ", mAlertDialog is showing , so return.");
            return;
        }
        //update lastaction account
        updateAccount();
        NotificationManager.getInstance(TMApplication.getContext()).cancelAllNotifications();
        TMApplication.setIsKictOut(true);
        DownLoadManager.getInstance().cancelAllDownload();
        // The device name is substituted into the another_device_login format string.
        String content = TMApplication.getContext().getString(R.string.another_device_login, deviceName);
        showToLoginUI(content);
    }

    /**
     * 清除缓存
     */
    public void clearUserCache() {
        //清空角标
        ShortcutBadger.applyCount(TMApplication.getContext(), 0); //clear
        // The launcher badge count is reset to zero.
        mL.i(TAG + "清除角标");

        FTSharedPrefUnreadcount fTSharedPrefUnreadcount = new FTSharedPrefUnreadcount(TMApplication.getContext(),
                FTSharedPrefManager.getPrefNameUnreadCount());

        // The stored message unread count is reset to 0.
        fTSharedPrefUnreadcount.setUnreadCount(FTSharedPrefUnreadcount.MESSAGE_UNREAD_COUNT, 0);
        Context ctx = MTSDKCore.getDefault().getAppContext();
        SharedPreferences sharedPref = ctx.getSharedPreferences("loginuser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // LoginUtil.checkUserLogin reads this key, so an empty value makes it report no logged-in
        // user. commit() writes synchronously, so a check right after sees the change.
        editor.putString("userid", "");
        editor.commit();
        //清除登陆session
        UserSession sessionBridge = (UserSession) BridgeFactory.getBridge("com.talvino.inner.USER_SESSION", TMApplication.getContext());
        // Runs before sessionBridge.clear(), so the user id is still read from the session. Any
        // exception is printed and ignored, so the remaining clean-up still runs.
        try {
            if (GeneralUtils.isNotNullOrEmpty(sessionBridge.getUserId())) {
                mL.i(TAG + "清除推送");
                PushService.INSTANCE.pausePush(TMApplication.getContext(), sessionBridge.getUserId());
            }
        } catch (Exception e) {
            mL.i(TAG + ",出现异常了");
            e.printStackTrace();
        }
        sessionBridge.clear();
        //清除用户配置
        FTSharedPrefManager prefManager = (FTSharedPrefManager) BridgeFactory.getBridge("com.talvino.inner.SHARED_PREFERENCE", TMApplication.getContext());
        prefManager.clear();
        mL.i(TAG + ",清除结束啦");
        // Starts the widget provider's service once the user data is gone.
        MicAppWidgetProvider.startService(TMApplication.getContext());
    }

    public void logoutToLogin() {
        // All screens are closed first, then user data and data watchers are cleared.
        // LoginActivity is started from the application context, which has no task, hence
        // FLAG_ACTIVITY_NEW_TASK.
        com.prirator.android.lib.ActivityManager.getInstance().removeAllActivity();
        mL.i(TAG + ",removeAllActivity");
        clearUserCache();
        mL.i(TAG + ",clearUserCache");
        DataWatcher.getInstance().clearDataWatch();
        Intent intent = new Intent(TMApplication.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_logout", true);
        TMApplication.getContext().startActivity(intent);
        mL.i(TAG + ",退出到登陆页面了");
    }

    /**
     * 跳转登陆页面
     */
    public void logoutToLoginByKickOut() {
        // Unlike logoutToLogin, this neither clears user data nor closes screens. Its caller,
        // singleOk in showToLoginUI, has done both already.
        mL.i(TAG + ",被踢到登陆页面了");
        DataWatcher.getInstance().clearDataWatch();
        Intent intent = new Intent(TMApplication.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_logout", true);
        TMApplication.getContext().startActivity(intent);
    }

    private void showToLoginUI(String content) {
        mL.i(TAG + ", showToLoginUI msg:" + content);
        // Clearing happens before any UI work, so the user data is gone even when no dialog can be
        // shown.
        clearUserCache();
        Activity activity = com.prirator.android.lib.ActivityManager.getInstance().getLastActivity();
        hideInputSoft(activity);
        // A top-level chat list screen gets its LoginKickOut call before the dialog appears.
        if (activity != null && activity instanceof ChatListActivity) {
            ((ChatListActivity) activity).LoginKickOut();
        }
        //防止只有一个跳转页,且已finishing
        Activity currentActivity = activity;
        if (activity != null && activity.isFinishing()) {
            currentActivity = com.prirator.android.lib.ActivityManager.getInstance().getExitActivity("com.talvino.inner.activity.main.MainActivity");
        }
        activity = currentActivity;
        // No screen can host the dialog; the data is already cleared, so the next start signs in.
        if (activity == null) {
            return;
        }
        // Only singleOk does work; clickOk and clickCancel are left empty.
        mAlertDialog = new TMAlertDialog(activity, content, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mAlertDialog.setOKText("确定");
        mAlertDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String id, int index) {
            }

            @Override
            public void singleOk(String id, int index) {
                // The account is marked out, the upgrade-tip flag is reset, the MTCoreData caches
                // are cleared and every screen is closed. mShowingLoginOverdue is then cleared,
                // and finally LoginActivity opens.
                updateAccount();
                TMApplication.setHasShowPreUpgradeTip(false);
                MTCoreData.getDefault().resetAllCache();
                MTCoreData.getDefault().resetAllStroeCache();
                com.prirator.android.lib.ActivityManager.getInstance().removeAllActivity();
                mL.i(LogFormat.LogModule.LOGIN, LogFormat.Operation.RE_LOGIN, "singleOk");
                mShowingLoginOverdue = false;
                logoutToLoginByKickOut();
            }

            @Override
            public void clickCancel(int index) {
            }
        });

        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Same back-key handling as the reminder dialog, so the message must be confirmed
                // with its button.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * A null activity is ignored. The decor view's window token hides the keyboard whichever view
     * in the window holds focus.
     */
    private void hideInputSoft(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * Clears the fields and drops the shared instance. The next getInstance builds a new one,
     * which re-reads the user id and starts with both showing flags false.
     */
    public void releaseAll() {
        mEnable = false;
        mUserId = null;
        mAlertDialog = null;
        mShowingLoginOverdue = false;
        instance = null;
    }

    public void restartApplication(Context ctx, long time) {
        // MainActivity is brought to the top, clearing screens above it. KillSelfService gets the
        // package name and the delay. System.exit(0) then ends this process immediately.
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);

        Intent intent2 = new Intent(TMApplication.getContext(), KillSelfService.class);
        intent2.putExtra("packagename", TMApplication.getContext().getPackageName());
        intent2.putExtra("delayed", time);
        TMApplication.getContext().startService(intent2);

        System.exit(0);
    }

    /**
     * 更新账号lastaction
     */
    public void updateAccount() {
        // Does nothing when the self info or its account is null. Otherwise it stores the account
        // with lastAction set to ACTION_OUT and its user name in lower case.
        UserInfoModel userInfo = MTCoreData.getDefault().getSelfInfo();
        // 更新Account lastAction（out）
        if (GeneralUtils.isNotNull(userInfo) && GeneralUtils.isNotNull(userInfo.getAccount())) {
            Account account = userInfo.getAccount();
            account.setLastAction(AccountLastAction.ACTION_OUT.value());
            account.setUserName(account.getUserName().toLowerCase());
            MTCoreData.getDefault().addOrUpdateAccount(account);
        }
    }
    
}
