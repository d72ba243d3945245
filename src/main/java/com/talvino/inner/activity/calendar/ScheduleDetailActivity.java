/*
 * Shows the details of one schedule, found by the "scheduleid" extra, and offers actions that
 * depend on whether the current user created it: the creator can edit or cancel it, and another
 * participant can complete or delete it. The local record is read in initDatas. If it is missing,
 * the schedule is fetched from the server, and the result comes back as bus events. Each bus event
 * is first matched against scheduleId, then it triggers a delayed refresh through the handler, a
 * toast, or finish. The action prompts share one dialog field, while pending reminders get their
 * own dialog on create and resume. The bus subscription and any queued refresh are released in
 * onDestroy.
 */
package com.talvino.inner.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zennoza.tm.tminner.android.pojo.ScheduleTypeEnum;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.schedule.ScheduleTipMsg;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.CheduleDetailDataBind;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.LoginManager;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.ScheduleDetailVM;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.ScheduleInfo;
import greendao.gen.ScheduleUserInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * 日程详情
 */
public class ScheduleDetailActivity extends NewBaseActivity implements View.OnClickListener {

    private LinearLayout linTop;  //时间容器
    private LinearLayout linBottom; //按钮容器

    private EmptyDataView view_data_empty;  //异常数据

    private LinearLayout schedule_user_lin; //参与人数

    private TMActionBar sf_header;
    private TextView text_detail_sure;  //完成按钮    ---   编辑按钮
    private TextView text_detail_cancel;    //取消按钮   ---    删除按钮

    private CheduleDetailDataBind schedule_binding; //日程数据
    /**
     * Filled from old_select_user in initDatas and read by isExitsSelectUser, which chooses the
     * wording of the cancel prompt and of the cancel-success toast.
     */
    private List<String> old_select_ids = new ArrayList<>();    //参与人名字idlist
    private List<ScheduleUserInfo> old_select_user = new ArrayList<>(); //参与人list
    /**
     * Current user id, set in initDatas and compared with the schedule's creator to fill
     * isCreator.
     */
    private String uid;

    /**
     * End time of the loaded schedule, compared with Date.getTime() before a participant may
     * complete it; it stays 0 until a record has been loaded.
     */
    private long endTime;
    /**
     * One dialog shared by the cancel, delete, complete and message prompts; each close path sets
     * it back to null so that the next prompt builds a new dialog with its own text.
     */
    private TMAlertDialog dialog;

    private boolean isCreator;  //是否为创建者

    /**
     * Key for every local lookup, server request and bus-event filter on this screen; it stays
     * null when the intent has no extras.
     */
    private String scheduleId;
    private boolean isScheduleTip = false;  //是否为日程提醒打开的日程详情
    /**
     * Held apart from dialog so that a reminder can show without replacing an open action prompt.
     */
    private TMAlertDialog mTipDialog = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedule_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout through data binding and sets it as the content view; its root is
        // then handed to initView, which must run before initHeader touches sf_header.
        schedule_binding = DataBindingUtil.setContentView(this, getLayoutId());
        initView(this, schedule_binding.getRoot());
        initHeaderAndDate();
        // Subscribes to the bus before initDatas runs, so the subscription already exists when
        // initDatas starts a server fetch whose result arrives on the bus.
        initListener();
        initDatas();
    }

    private void initHeaderAndDate() {
        initHeader();
        // Without extras, scheduleId stays null and isScheduleTip keeps false, so the lookup below
        // finds nothing and the empty view is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            scheduleId = bundle.getString("scheduleid");
            isScheduleTip = bundle.getBoolean("isScheduleTip", false);
        }
    }

    private void initDatas() {
        //检查模型里面是否存在日程提醒
        if (isScheduleTip && MTCoreData.getDefault().isExitsSheduleTip()) {
            // Shows the reminder only when this screen was opened from a reminder and another
            // reminder is still queued; onResume checks the queue again.
            showScheduleTipDialog();
        }
        uid = MTCoreData.getDefault().getUserid();
        // A null result means the schedule is not stored locally for this user.
        ScheduleInfo mScheduleInfo = MTCoreData.getDefault().findScheduleInfoById(MTCoreData.getDefault().getUserid(), scheduleId);

        if (GeneralUtils.isNotNull(mScheduleInfo)) {
            view_data_empty.setVisibility(View.GONE);
            linTop.setVisibility(View.VISIBLE);
            linBottom.setVisibility(View.VISIBLE);
            // Re-enables the complete button, which submitMsg disables while its request is
            // pending, each time the screen is rebuilt.
            text_detail_sure.setEnabled(true);

            //为取消
            if (Integer.valueOf(mScheduleInfo.getStatus()) == ScheduleTypeEnum.TypeCancel.value()) {
                // A cancelled schedule gets the same empty view as a missing one, and the method
                // returns before any view model or participant list is built.
                view_data_empty.setVisibility(View.VISIBLE);
                view_data_empty.setEmptyDataText("该日程已取消");
                linTop.setVisibility(View.GONE);
                linBottom.setVisibility(View.GONE);
                return;
            }

            // Participants are read only on this path; the ids derived from them decide whether
            // others besides the current user take part.
            old_select_user = MTCoreData.getDefault().findAllUserByScheduleId(MTCoreData.getDefault().getUserid(), scheduleId);

            ScheduleDetailVM vm = new ScheduleDetailVM();
            vm.setScheduleInfo(mScheduleInfo);
            endTime = mScheduleInfo.getEndTime();

            // The comparison needs a non-null creator on the stored record; the result drives both
            // the bound view model and the button actions in onClick.
            if (mScheduleInfo.getCreator().equals(uid)) {
                vm.setCreator(true);
                isCreator = true;

            } else {
                vm.setCreator(false);
                isCreator = false;
            }

            schedule_binding.setScheduleDetail(vm);
            old_select_ids = getChooseUserIds(old_select_user);

        } else {
            view_data_empty.setVisibility(View.VISIBLE);
            view_data_empty.setEmptyDataText("该日程已取消");
            linTop.setVisibility(View.GONE);
            linBottom.setVisibility(View.GONE);
            // Asks the server for the schedule; success comes back as
            // WHAT_GET_SCHEDULE_REQ_SUCCESS, which triggers a refresh, and failure as
            // WHAT_GET_SCHEDULE_REQ_FAIL, which shows the "does not exist" text.
            ChatUtils.asyncFromAndGetSchedule(scheduleId);
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity; message
     * 1 reruns initDatas there and redraws the whole screen from the local store.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //更新日程详情页面
                case 1:
                    initDatas();
                    break;
            }
        }
    };

    private List<String> getChooseUserIds(List<ScheduleUserInfo> list) {
        List<String> selectDataIdList = new ArrayList<>();
        // Keeps the list's order and any duplicate ids; an empty list gives an empty result.
        for (ScheduleUserInfo selectDataList : list) {
            selectDataIdList.add(selectDataList.getFromUserid());
        }
        return selectDataIdList;
    }

    /**
     * List 中是否有自己以外的参与人
     */
    public boolean isExitsSelectUser(List<String> old_select_ids,String uid) {
        // Examples: two or more ids give true; only the current uid gives false; one other id such
        // as "x" gives true; an empty list also gives true, because it does not contain uid.
        if (old_select_ids.size()>1){
            return true;
        }else {
            if (!old_select_ids.contains(uid)) {
                return true;
            }
        }
        return false;

    }

    private Disposable subscribe;

    public void initListener() {
        schedule_user_lin.setOnClickListener(this);
        text_detail_sure.setOnClickListener(this);
        text_detail_cancel.setOnClickListener(this);
        sf_header.setTMActionBarListener(this);
        // Bus events carry a type and a parameter; every case compares that parameter with
        // scheduleId, so events about other schedules are ignored, and a return only ends the
        // handling of that one event.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (messageModel != null) {
                            switch (messageModel.getType()) {
                                //该日程不存在
                                case HandlerMsg.WHAT_GET_SCHEDULE_REQ_FAIL:
                                    // getParam() must be non-null here, because equals is called
                                    // on it.
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    view_data_empty.setVisibility(View.VISIBLE);
                                    view_data_empty.setEmptyDataText("该日程不存在");
                                    linTop.setVisibility(View.GONE);
                                    linBottom.setVisibility(View.GONE);
                                    break;

                                //延迟刷新日程详情
                                case HandlerMsg.WHAT_GET_SCHEDULE_REQ_SUCCESS:
                                case HandlerMsg.WHAT_CANCEl_SCHEDULE_SUCCESS_NTY:
                                case HandlerMsg.WHAT_UPDATE_SCHEDULE_SUCCESS_NTY:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    // Waits 500 ms before message 1 rereads the local record
                                    // through initDatas; every type in this group takes the same
                                    // refresh.
                                    handler.sendEmptyMessageDelayed(1, 500);
                                    break;

                                case HandlerMsg.WHAT_DELETE_SCHEDULE_OPERATE_SUCCESS:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_delete_success));
                                    // Closes the screen once the delete succeeds, because the
                                    // schedule no longer applies to this user.
                                    finish();
                                    break;
                                case HandlerMsg.WHAT_DELETE_SCHEDULE_FAIL:
                                case HandlerMsg.WHAT_DELETE_SCHEDULE_TIME:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_delete_fail));
                                    break;
                                case HandlerMsg.WHAT_DELETE_SCHEDULE_OPERAE_FAIL:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_delete_fail));
                                    break;
                                case HandlerMsg.WHAT_DONE_SCHEDULE_REQ_FAIL:
                                case HandlerMsg.WHAT_DONE_SCHEDULE_REQ_TIME:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    // Gives the complete button back after a failed or timed-out
                                    // request, since clickOk in submitMsg disabled it.
                                    text_detail_sure.setEnabled(true);
                                    ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_done_fail));
                                    break;
                                case HandlerMsg.WHAT_DONE_SCHEDULE_SUCCESS:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    // Only the view model, creator flag and end time are rebuilt
                                    // here; the participant list and the cancelled-status check
                                    // from initDatas are not run again.
                                    ScheduleInfo mScheduleInfo = MTCoreData.getDefault().findScheduleInfoById(MTCoreData.getDefault().getUserid(), scheduleId);
                                    if (GeneralUtils.isNotNull(mScheduleInfo)) {
                                        // After an update event the screen is rebuilt from the
                                        // local record, keeping the creator role and end time.
                                        isCreator = mScheduleInfo.getCreator().equals(uid);
                                        ScheduleDetailVM vm = new ScheduleDetailVM();
                                        vm.setScheduleInfo(mScheduleInfo);
                                        endTime = mScheduleInfo.getEndTime();
                                        vm.setCreator(isCreator);
                                        schedule_binding.setScheduleDetail(vm);
                                    }
                                    break;
                                case HandlerMsg.WHAT_CANCEl_SCHEDULE_REQ_FAIL:
                                case HandlerMsg.WHAT_CANCEl_SCHEDULE_REQ_TIME:
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_cancel_fail));
                                    break;
                                case HandlerMsg.WHAT_CANCEl_SCHEDULE_SUCCESS:
                                    //日程取消
                                    if (!messageModel.getParam().equals(scheduleId))
                                        return;
                                    // Chooses the "more" wording when other participants were
                                    // involved, using the ids captured at load time.
                                    if (isExitsSelectUser(old_select_ids,uid)) {
                                        ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_cancel_success_more));
                                    } else {
                                        ToastUtil.showOkToast(ScheduleDetailActivity.this, getResources().getString(R.string.schedule_tip_cancel_success));
                                    }
                                    finish();
                                    break;
                            }
                        }
                    }
                });
    }

    public void initView(Context context, View view) {

        // Binds every view field used by the other methods; it must run before initHeader and
        // initListener.
        linTop = view.findViewById(R.id.lin_top);
        linBottom = view.findViewById(R.id.lin_bottom);
        view_data_empty = view.findViewById(R.id.view_data_empty);
        sf_header = view.findViewById(R.id.sf_header);
        schedule_user_lin = view.findViewById(R.id.schedule_user_lin);
        text_detail_sure = view.findViewById(R.id.text_detail_sure);
        text_detail_cancel = view.findViewById(R.id.text_detail_cancel);

    }

    public void initHeader() {
        // The right-hand action is hidden, and the title comes from getName.
        sf_header.setRightActionTextColor(getResources().getColor(R.color.white));
        sf_header.setActionRightVisible(View.GONE);
        sf_header.setActionTextTitle(getName());
    }

    @Override
    public String getName() {
        return getResources().getString(R.string.shcedule_detail);
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // The complete/edit button and the cancel/delete button each check the network first; the
        // participant row does not.
        switch (v.getId()) {
            case R.id.text_detail_sure:

                if (!NetworkUtil.isNetworkConnected(this)) {
                    showAlert(R.string.network_not_available);
                    // Records the click here as well, because the early return skips the tracking
                    // call at the end of onClick.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                //创建者 点击 编辑
                if (isCreator) {
                    Intent intent = new Intent(this, UpdateScheduleActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("scheduleid", scheduleId);
                    intent.putExtras(mBundle);
                    // Request code 1003 is matched in onActivityResult, which closes this screen
                    // once the edit reports success.
                    startActivityForResult(intent, 1003);

                } else {
                    //被添加者 点击 完成
                    Date now = new Date();

                    // Example: with endTime 1000 and a current time of 2000, the schedule has
                    // ended, so a message dialog is shown instead of the completion prompt.
                    if (endTime < now.getTime()) {
                        showMsgDialog(getResources().getString(R.string.shcedule_complete_tip_fail));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    submitMsg();
                }
                break;
            case R.id.text_detail_cancel:

                if (!NetworkUtil.isNetworkConnected(this)) {
                    showAlert(R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A creator cancels the schedule for everyone, with wording that depends on
                // whether others take part; a participant only deletes it, through scheduleDelete.
                if (isCreator) {
                    if (isExitsSelectUser(old_select_ids,uid)) {
                        cancleSchedule(getString(R.string.shcedule_delete_tip_users));
                    } else {
                        cancleSchedule(getString(R.string.shcedule_delete_tip_user));
                    }
                } else {
                    scheduleDelete();
                }
                break;

            case R.id.schedule_user_lin:
                // Opens the participant list for this schedule; this works offline.
                Intent intent = new Intent(this, ShowSelectUserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("scheduleid", scheduleId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        // Records the click for analytics on every path that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 取消日程 dialog
     */

    private void cancleSchedule(String message) {

        // An existing dialog is reused, so the message passed in only takes effect when no dialog
        // is open.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int id) {

                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int id) {
                //取消日程
                SensorsDataUtil.strack(SensorsEventName.CancelSchedule.eventName);
                // The outcome arrives on the bus as WHAT_CANCEl_SCHEDULE_SUCCESS (toast and
                // finish) or as the fail/timeout types (toast only).
                ChatUtils.asyncCancelSchedule(scheduleId);
                dialog.dismiss();
                dialog = null;
            }


            @Override
            public void singleOk(String msg, int id) {

            }
        });
        dialog.show();
    }

    /**
     * 删除日程 dialog
     */
    private void scheduleDelete() {

        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.shcedule_delete_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        dialog.setCanceledOnTouchOutside(false);
        // Clears the field when the dialog is cancelled without a button press, so the next prompt
        // builds a fresh dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dialog = null;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int id) {

                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int id) {
                // The result comes back on the bus: success shows a toast and closes the screen,
                // failure or timeout only shows a toast.
                ChatUtils.asyncDeleteSchedule(scheduleId);
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void singleOk(String msg, int id) {

            }
        });
        dialog.show();
    }

    public void showAlert(int strRid) {
        // Shows the string resource as a toast through the base activity's layer helper.
        mLayerHelper.showToast(strRid);
    }

    /**
     * 完成日程
     */
    private void submitMsg() {

        if (dialog == null) {
            dialog = new TMAlertDialog(this, getString(R.string.shcedule_complete_tip), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dialog = null;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int id) {

                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int id) {
                ChatUtils.asyncCompleteSchedule(scheduleId);
                // Disables the button so that the request cannot be sent twice; a failure or
                // timeout event enables it again, and a refresh through initDatas does the same.
                text_detail_sure.setEnabled(false);
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void singleOk(String msg, int id) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only the edit screen started with 1003 is handled; its success is passed on to this
            // screen's caller with the original intent, and this screen then closes.
            if (requestCode == 1003) {
                setResult(Activity.RESULT_OK, getIntent());
                this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so reminders that arrive while another screen is in front show
        // up when the user returns.
        if (MTCoreData.getDefault().isExitsSheduleTip()) {
            showScheduleTipDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open prompt before the window goes away and drops the reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        // Drops any queued refresh, so initDatas cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    public void showMsgDialog(String message) {

        if (dialog == null) {
            dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }

        // Together with the key listener below, this keeps the dialog open until its single button
        // is pressed.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first press of the back key, so back does not close the dialog;
                // repeated key events are left to the default handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSingleBtnText(getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int id) {

                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void singleOk(String msg, int id) {
                // Hides the complete button after the user confirms that the schedule has already
                // ended.
                text_detail_sure.setVisibility(View.GONE);
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String msg, int id) {
            }
        });
    }

    private void showScheduleTipDialog() {
        // Any reminder dialog still showing is closed first, so two reminder dialogs never stack;
        // this can happen because onCreate and onResume may both call this.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            l.i(TAG + ", mTipDialog is showing , so return.");
            mTipDialog.cancel();
            mTipDialog = null;
        }
        // Sets the shared login flag while a reminder is being handled; both buttons set it back
        // to false.
        LoginManager.getInstance().setShceduleIsShow(true);
        final ScheduleTipMsg tipMsg = MTCoreData.getDefault().getScheduleTip();
        if (GeneralUtils.isNull(tipMsg)) {
            return;
        }


        Spanned msg = dealWithTipMsg(tipMsg);
        // A reminder with no text is marked read, as its dialog's buttons would, and the next one
        // is shown.
        if (msg == null) {
            ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
            showScheduleTipDialog();
            return;
        }
        mTipDialog = new TMAlertDialog(this, "", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO, false);
        l.i(TAG + ", mTipDialog is create，" + tipMsg.getTitle());
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialog.show();
        l.i(TAG + ", mTipDialog is show，" + tipMsg.getTitle());
        // OK opens the reminded schedule, and cancel only acknowledges it; both mark the reminder
        // as read.
        mTipDialog.setOKText("查看日程");
        mTipDialog.setCancelText("确定");
        mTipDialog.setContextText(msg);
        mTipDialog.setContextTextSize(18);
        mTipDialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickCancel(int id) {
                // Closes this reminder, then calls showScheduleTipDialog again so the next queued
                // reminder, if any, is shown right away.
                if (mTipDialog != null) {
                    mTipDialog.cancel();
                    mTipDialog = null;
                }

                //后台重新创建日程提醒
                showScheduleTipDialog();
                // 起标记之用
                LoginManager.getInstance().setShceduleIsShow(false);
                ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
            }

            @Override
            public void clickOk(String msg, int id) {
                // Marks this reminder read, then opens a new instance of this activity for its
                // schedule with isScheduleTip set; that instance shows any further reminders from
                // its own initDatas, and this screen stays open below it.
                if (mTipDialog != null) {
                    mTipDialog.cancel();
                    mTipDialog = null;
                }
                //标记日程提醒已读
                ChatUtils.asyncScheduleTipHasRead(tipMsg.getScheduleid(), tipMsg.getTipMsgid());
                LoginManager.getInstance().setShceduleIsShow(false);
                //跳转到日程详情
                Intent intent = new Intent(ScheduleDetailActivity.this, ScheduleDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("scheduleid", tipMsg.getScheduleid());
                bundle.putBoolean("isScheduleTip", true);
                intent.putExtras(bundle);
                ScheduleDetailActivity.this.startActivity(intent);
            }

            @Override
            public void singleOk(String msg, int id) {

            }
        });
        mTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed here as well, so a reminder can only be closed with one
                // of its two buttons.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }


    /**
     * 获取日程提醒的消息结构
     */
    private Spanned dealWithTipMsg(ScheduleTipMsg tipMsg) {
        // tipType is an Integer, and each == 0/1/2 comparison unboxes it, so the reminder must
        // carry a type.
        String curruid = MTCoreData.getDefault().getUserid();
        Integer tipType = tipMsg.getTipType();

        Spanned msgStr = null;
        //日程开始提醒
        if (tipType == 0) {
            // Type 0 is a start reminder: if the schedule's end time has already passed, the time
            // range is rendered in red through Html.fromHtml; otherwise it is plain text on a
            // second line.
            Date now = new Date();
            if (tipMsg.getEndTime() < now.getTime()) {
                msgStr = Html.fromHtml(tipMsg.getTitle() + "<br /><font color=\"red\">" +
                        TimeHelper.getSchedeuleTimeForTip(tipMsg.getStartTime(), tipMsg.getEndTime()) + "</font>");
            } else {
                msgStr = new SpannableString(tipMsg.getTitle()
                        + "\n"
                        + TimeHelper.getSchedeuleTimeForTip(tipMsg.getStartTime(), tipMsg.getEndTime()));
            }
            return msgStr;

        }
        // Type 1 produces text only for the creator; for anyone else it falls past the type 2
        // check and returns null.
        if (tipType == 1) {
            //是发起人
            if (curruid.equals(tipMsg.getCreator())) {
                //是否还有未完成的
                if (tipMsg.getUnCompleteCount() == 0) {
                    // Example: with an unfinished count of 0, the creator is told that the
                    // schedule has ended; with a count of 3, the text adds that 3 people have not
                    // finished.
                    return new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束");
                } else {
                    return new SpannableString("您发起的日程：" + tipMsg.getTitle() +
                            "已结束，尚有" + tipMsg.getUnCompleteCount() + "人未完成任务。");
                }
            }

        }
        //日程结束提醒
        if (tipType == 2) {
            //是发起人
            if (curruid.equals(tipMsg.getCreator())) {
                //是否还有未完成的
                if (tipMsg.getUnCompleteCount() == 0) {
                    return new SpannableString("您发起的日程：" + tipMsg.getTitle() + "已结束");
                } else {
                    return new SpannableString("您发起的日程：" + tipMsg.getTitle() +
                            "已结束，尚有" + tipMsg.getUnCompleteCount() + "人未完成任务。");
                }
            }
            // A non-creator receiving type 2 is told how many minutes remain until the end, using
            // the minute difference between now and the end time, or that the schedule is overdue
            // once the end time has passed.
            Date now = new Date();
            if (tipMsg.getEndTime() > now.getTime()) {
                return new SpannableString("日程：" + tipMsg.getTitle() + "还有"
                        + TimeHelper.difTwoMinStamp(now.getTime(), tipMsg.getEndTime())
                        + "分钟截止，请尽快完成。");
            } else {
                return new SpannableString("日程：" + tipMsg.getTitle() + "已逾期");
            }
        }
        // Null is returned for a type 1 reminder shown to a non-creator and for any other type
        // value; showScheduleTipDialog then marks it read and moves on.
        return null;
    }

}
