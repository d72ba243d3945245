/*
 * A settings screen for a one-to-one chat with one user, whose id comes from the "friend_user_id"
 * intent extra. initData reads that id, fills the name and avatar from the core friend cache, and
 * subscribes to a message bus for profile updates and pin results. It also sets the pin switch
 * from the top-list cache. Toggling the switch sends an asynchronous pin request, and the switch
 * is re-read from the cache when a success or timeout message arrives. Clicks open search, files,
 * friend detail or group creation, or a confirm dialog that clears history; onDestroy releases the
 * dialog and the bus subscription.
 */
package com.talvino.inner.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.zennoza.tm.tminner.util.SensorsDataUtil;
import com.zennoza.tm.tminner.util.SensorsEventName;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.main.contact.ContactCreateGroupActivity;
import com.talvino.inner.activity.main.contact.FriendDetailActivity;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.chatsetting.ChatSettingPresenter;
import com.talvino.inner.biz.chat.chatsetting.IChatSettingView;
import com.talvino.inner.constant.IntentAction;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.SwitchButton;
import com.talvino.inner.view.chatView.TMRoundImageView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Friend;
import greendao.gen.TopList;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ChatSettingActivity extends BaseActivity<ChatSettingPresenter> implements IChatSettingView, View.OnClickListener {

    private TMActionBar mHeader;
    private RelativeLayout searchRel;
    private RelativeLayout chatFileRel;
    private SwitchButton sbTop;
    private TextView clearRecordTv;
    private TMRoundImageView userHeadIcon;
    private TextView friendNameTv;
    /**
     * The intent extras, kept so the same bundle can be forwarded unchanged to
     * FriendDetailActivity from both the avatar and the header's right button.
     */
    private Bundle bundle;
    /**
     * Stays as the empty string when the intent carries no extras, so later lookups and intents
     * are keyed by an empty id rather than null.
     */
    private String friendUserId = "";
    private ImageView create_group_icon;
    /**
     * Created on the first clear-history click and reused after that; dismissed and dropped in
     * onDestroy.
     */
    private TMAlertDialog dialog;
    /**
     * The subscription to the MessageModel bus opened in initData; it must be disposed in
     * onDestroy so the callback no longer touches this activity's views.
     */
    public Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Context context, View contentView) {
        // initListeners and initData dereference these view fields, so the lookups here must
        // happen before either of them runs.
        searchRel = (RelativeLayout) findViewById(R.id.search_chat_record);
        sbTop = (SwitchButton) findViewById(R.id.sb_chat_setting_top);
        clearRecordTv = (TextView) findViewById(R.id.clear_person_record);
        mHeader = (TMActionBar) findViewById(R.id.sf_header);
        userHeadIcon = (TMRoundImageView) findViewById(R.id.user_set_icon);
        friendNameTv = (TextView) findViewById(R.id.chat_set_name);
        create_group_icon = (ImageView) findViewById(R.id.create_group_icon);
        chatFileRel = (RelativeLayout) findViewById(R.id.chat_file_layout);

        mHeader.setActionTextTitle(getString(R.string.chat_setting));
        mHeader.setActionRightTxt(getString(R.string.chat_set_more));
    }

    @Override
    public void initListeners() {
        searchRel.setOnClickListener(this);
        clearRecordTv.setOnClickListener(this);
        chatFileRel.setOnClickListener(this);
        userHeadIcon.setOnClickListener(this);
        create_group_icon.setOnClickListener(this);
        // Each checked change is forwarded to changeTopList as the desired pin state.
        sbTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked, boolean toggleAniFinished) {
                changeTopList(isChecked);
            }
        });
    }

    /**
     * When offline, no request is sent: the switch is passed to noResponseToggle and a toast is
     * shown, leaving the top-list cache untouched. When online, the request is sent with flag 1 or
     * 0, and its outcome comes back later as a bus message handled in initData. Pinning, but not
     * unpinning, is also reported to analytics.
     */
    private void changeTopList(boolean isTop) {
        if (!NetworkUtil.isNetworkConnected(ChatSettingActivity.this)) {
            sbTop.noResponseToggle(true);
            ToastUtil.showOkToast(ChatSettingActivity.this, getString(R.string.network_not_available));
            return;
        }
        // 1 置顶, 0 取消置顶
        ChatUtils.asynChangeTopList(0, friendUserId, isTop ? 1 : 0);
        //神策埋点 设置会话置顶
        if (isTop) {
            // A JSONException only prints a stack trace, so an analytics failure never blocks the
            // pin request that was already sent.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("chat_type", "联系人");
                SensorsDataUtil.strack(SensorsEventName.SetConversationTop.eventName, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initData() {
        // The presenter must be created and attached here, before any click can reach clearRecord,
        // which calls into it.
        presenter = new ChatSettingPresenter(true);
        presenter.attachView(this);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            friendUserId = bundle.getString("friend_user_id");
            FriendModel f = MTCoreData.getDefault().getFriendModelByfid(friendUserId);
            // Both the model and its inner friend must be non-null; otherwise the name and avatar
            // keep their layout defaults.
            if (GeneralUtils.isNotNull(f) && GeneralUtils.isNotNull(f.getFriend())) {
                FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(f);
                String friendUserHeadType = String.valueOf(friendInfoVM.getFriend().getUserHeadType());
                String friendUserHeadImage = friendInfoVM.getFriend().getUserHeadId();
                friendNameTv.setText(friendInfoVM.displayName());
                // A null or empty head id shows the default head drawable instead of trying to
                // load an image.
                if (GeneralUtils.isNotNullOrEmpty(friendUserHeadImage)) {
                    GlideUtil.loadFriendHeadImgByType(ChatSettingActivity.this, friendUserHeadType, friendUserHeadImage, userHeadIcon);
                } else {
                    userHeadIcon.setImageResource(R.drawable.icon_default_head_img);
                }
            }
        }
        //接收好友信息更新和置顶结果通知
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        // Null events are ignored; other message types fall through the switch
                        // without effect.
                        if (messageModel == null) return;
                        switch (messageModel.getType()) {
                            case HandlerMsg.WHAT_UPDATA_TOP_LIST_TIME_OUT:
                                //修改失败,界面会恢复到原状态
                                ToastUtil.showOkToast(ChatSettingActivity.this, getString(R.string.common_net_error));
                                // The switch is set from the cache instead of being inverted, so
                                // what is shown matches the last stored pin status.
                                updateTopState();
                                break;
                            case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                            case HandlerMsg.WHAT_UPDATE_REMARK:
                                FriendModel f = MTCoreData.getDefault().getFriendModelByfid(friendUserId);
                                // If the id is missing from the friend model cache, the code falls
                                // back to looking up a Friend record for the current user and this
                                // id, and wraps it in a FriendModel. The same name and avatar
                                // rules as in initData then apply.
                                if (f == null) {
                                    //可能不是好友
                                    Friend friend = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), friendUserId);
                                    if (friend != null) {
                                        FriendInfoVM info = ModelUtils.transModleToFriendVM(new FriendModel(friend));
                                        String head_type = String.valueOf(info.getFriend().getUserHeadType());
                                        String head_path = info.getFriend().getUserHeadId();
                                        friendNameTv.setText(info.displayName());
                                        if (GeneralUtils.isNotNullOrEmpty(head_path)) {
                                            GlideUtil.loadFriendHeadImgByType(ChatSettingActivity.this, head_type, head_path, userHeadIcon);
                                        } else {
                                            userHeadIcon.setImageResource(R.drawable.icon_default_head_img);
                                        }
                                    }
                                } else {
                                    //可能是好友
                                    f = MTCoreData.getDefault().getFriendModelByfid(friendUserId);
                                    if (f != null) {
                                        // A model without an inner friend leaves the current name
                                        // and avatar unchanged.
                                        if (GeneralUtils.isNotNull(f.getFriend())) {
                                            FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(f);
                                            String friendUserHeadType = String.valueOf(friendInfoVM.getFriend().getUserHeadType());
                                            String friendUserHeadImage = friendInfoVM.getFriend().getUserHeadId();
                                            friendNameTv.setText(friendInfoVM.displayName());
                                            if (GeneralUtils.isNotNullOrEmpty(friendUserHeadImage)) {
                                                GlideUtil.loadFriendHeadImgByType(ChatSettingActivity.this, friendUserHeadType, friendUserHeadImage, userHeadIcon);
                                            } else {
                                                userHeadIcon.setImageResource(R.drawable.icon_default_head_img);
                                            }
                                        }
                                    }
                                }
                                break;
                            case HandlerMsg.WHAT_UPDATA_TOP_LIST_SUCCESS:
                                //修改成功
                                updateTopState();
                                break;
                        }
                    }
                });
        // Sets the switch's first state after the subscription is opened.
        updateTopState();
    }

    //根据缓存更新置顶开关状态
    private void updateTopState() {
        // The cache is keyed by the friend id; a status of 1 means pinned, and a missing entry or
        // any other status leaves the switch unchecked.
        TopList topList = MTDtManager.getDefault().getTopListMapCache().get(friendUserId);
        sbTop.setChecked((topList != null && topList.getStatus().equals(1)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    public String getName() {
        return getString(R.string.chat_setting);
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        // Uses request code 106, the same one the avatar click uses, and passes the original
        // extras along.
        startActivityForResult(FriendDetailActivity.class, 106, bundle);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog avoids leaving a window attached to a destroyed activity, and
        // disposing the subscription stops bus events from reaching dead views.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public void searchRecord() {
        // The search screen receives the friend id under the key "chatId", not "friend_user_id".
        Intent intent = new Intent(this, RecorderSearchNewActivity.class);
        intent.putExtra("chatId", friendUserId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void clearRecord() {
        // Clears in three steps: stored records through the presenter, then the in-memory message
        // cache for this person-type contact. Finally it posts a notice carrying the friend id and
        // code 704 on the business bus for other listeners.
        presenter.clearRecord(friendUserId);
        MTCoreData.getDefault().clearMessageCache(friendUserId, Messages.RecentContactType.PERSON);
        BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(friendUserId, 704)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_set_icon:
                startActivityForResult(FriendDetailActivity.class, 106, bundle);
                break;
            case R.id.create_group_icon:
                Intent intent = new Intent(ChatSettingActivity.this, ContactCreateGroupActivity.class);
                // NEW_TASK together with CLEAR_TOP controls how the group-creation screen is
                // placed in the task; the friend id is passed so that user can be included.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isActivityFrom", IntentAction.contactCreateGroupTAG);
                intent.putExtra("friendUid", friendUserId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.search_chat_record:
                searchRecord();
                break;
            case R.id.chat_file_layout:
                Intent chatIntent = new Intent(this, ChatFileActivity.class);
                chatIntent.putExtra("friend_user_id", friendUserId);
                startActivity(chatIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.clear_person_record:
                // The listener below is set again on every click, so the reused dialog always
                // calls back into this activity's clearRecord.
                if (dialog == null) {
                    dialog = new TMAlertDialog(this, getString(R.string.warn_clear_record), TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
                }
                dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
                    @Override
                    public void clickOk(String input, int tag) {
                        clearRecord();
                        // The Handler is created in a click callback, so it posts to the main
                        // thread. The toast appears 500 ms after clearRecord returns, whether or
                        // not the clearing has finished.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ToastUtil.showOkToast(ChatSettingActivity.this, R.string.has_clear_record);
                            }
                        }, 500);
                    }

                    @Override
                    public void clickCancel(int tag) {

                    }

                    @Override
                    public void singleOk(String ok, int tag) {

                    }
                });
                dialog.show();
                break;
        }
        // Runs after the switch for every click, including those that only open the dialog, so
        // each tap on these views is reported to analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
