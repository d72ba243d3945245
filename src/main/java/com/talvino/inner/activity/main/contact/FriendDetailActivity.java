/*
 * Shows another user's profile: it builds a Friend from the local friend store or, failing that,
 * from group-member data passed in the launch extras or looked up in the group store, and binds it
 * through FriendDetailVM. After binding it refreshes the data by an SDK call and a separate HTTP
 * request, and a MessageModel subscription on MTRxBus re-binds the view when friend, head or
 * signature events arrive. Adding a friend is event driven: addFriend shows a progress dialog and
 * asks the SDK for the target's friend rule, the rule comes back as WHAT_APP_GET_FRIEND_RULE_INFO,
 * and dealWithRuleBean then sends the request, posts a validation notice or posts a refusal
 * notice. The subscription made in onCreate is disposed in onDestroy.
 */
package com.talvino.inner.activity.main.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.req.AddFriendData;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.TMValidateRule;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;
import com.zennoza.tm.tminner.android.processor.MTCmd;
import com.zennoza.tm.tminner.mtcore.BizMtNotice;
import com.zennoza.tm.tminner.mtcore.BizRxBus;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bean.friend.FriendBean;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.http.OkHttpManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.databinding.ActivityFriendDetailBinding;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.viewmodel.FriendDetailVM;
import com.talvino.inner.view.HeadZoomScrollView;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.header.TMActionBar;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Friend;
import greendao.gen.GroupUser;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import com.zennoza.tm.tminner.util.HandlerMsg;

/**
 * The activity registers itself as the click listener for the three buttons, as the scroll
 * listener of the zooming scroll view and as the action-bar listener.
 */
public class FriendDetailActivity extends NewBaseActivity implements View.OnClickListener, HeadZoomScrollView.OnScrollListener {
    private ActivityFriendDetailBinding binding;
    /**
     * Created with the field rather than in onCreate, so the bus handler and click handlers always
     * have a view model, even when the launch intent carries no extras.
     */
    private FriendDetailVM friendDetailVM = new FriendDetailVM();

    /**
     * One dialog field is shared by the delete confirmation and the refusal prompt; delFriend
     * reuses it while it is non-null, and showAddRefuseDialog always replaces it.
     */
    private TMAlertDialog dialog;
    /**
     * Assigned only inside the extras branch of onCreate; the remark click reads this field, not
     * the view model, so it keeps the record built at launch even after bus events re-bind the
     * view.
     */
    private Friend friend = null;
    /**
     * Holds the raw "isFromSerach" extra; only the exact value "isFromSerachActivity" marks the
     * screen as opened from search.
     */
    private String isFromSearch = "";
    private TextView remark, sendMsg;
    private HeadZoomScrollView scrollView_detail;
    private TMActionBar mHeader;
    private TextView delOrAddTextView;
    private ImageView image_bg;
    /**
     * Assigned at the end of onCreate and disposed in onDestroy.
     */
    public Disposable subscribe;
    private String friendUserId;

    private String groupId;
    private boolean isGroup;
    private String groupUserNickname;
    private String groupUserHeadId;
    private String groupUserHeadType;
    protected OkHttpManager mOkHttpManager;


    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy stops later bus events from touching the binding and
        // dialogs of a destroyed activity.
        subscribe.dispose();
        subscribe = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later view lookup goes through this binding's root, so the layout must be inflated
        // before anything else in onCreate.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        mHeader = binding.getRoot().findViewById(R.id.sf_header);
        mHeader.setActionTextTitle(getString(R.string.friend_detail));
        relativeLayout = binding.getRoot().findViewById(R.id.set_image_src);
        delOrAddTextView = binding.getRoot().findViewById(R.id.delete_or_add_friend);
        scrollView_detail = binding.getRoot().findViewById(R.id.scrollView_detail);
        remark = binding.getRoot().findViewById(R.id.remark);
        sendMsg = binding.getRoot().findViewById(R.id.sendMsg);
        image_bg = binding.getRoot().findViewById(R.id.image_bg);
        delOrAddTextView.setOnClickListener(this);
        scrollView_detail.setOnScrollListener(this);
        remark.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
        // A translucent action bar lets the tinted avatar background in image_bg show behind the
        // header.
        mHeader.getAction_container().setBackgroundResource(R.color.translucent);
        mHeader.showTitleBottonDiverInVisiable();
        Bundle bundle = getIntent().getExtras();
        // Without extras no friend is resolved, no refresh request is made and no background is
        // loaded; only the header listener and the bus subscription are set up.
        if (bundle != null) {
            //从参数中取出好友及群员信息
            friendUserId = bundle.getString("friend_user_id");
            groupId = bundle.getString("group_id");
            isGroup = bundle.getBoolean("from_group");
            groupUserNickname = bundle.getString("group_user_nick_name");
            groupUserHeadId = bundle.getString("group_user_head_id");
            groupUserHeadType = bundle.getString("group_user_head_type");
            // The key spelling "isFromSerach" must match whatever the launching screen writes.
            isFromSearch = bundle.getString("isFromSerach");

            //通过好友ID查询好友
            friend = MTCoreData.getDefault().getFriendByFriendUid(MTCoreData.getDefault().getUserid(), friendUserId);
            // When the target is not a local friend, a placeholder Friend is filled from group
            // data so the page can still show a name and avatar.
            if (friend == null) {
                friend = new Friend();
                // All three group extras must be non-empty to use them directly; if any is
                // missing, the member is read from the group store instead.
                if (!GeneralUtils.isNullOrEmpty(groupUserNickname)
                        && !GeneralUtils.isNullOrEmpty(groupUserHeadId)
                        && !GeneralUtils.isNullOrEmpty(groupUserHeadType)) {
                    friend.setFriendUserId(friendUserId);
                    friend.setUserName(groupUserNickname);
                    friend.setUserNickName(groupUserNickname);
                    friend.setUserHeadId(groupUserHeadId);
                    // Head type "SYSTEM" becomes 0L and any other non-empty value becomes 1L; e.g.
                    // "SYSTEM" gives 0, "X" gives 1.
                    if (groupUserHeadType.equals("SYSTEM")) {
                        friend.setUserHeadType(Long.valueOf(0));
                    } else {
                        friend.setUserHeadType(Long.valueOf(1));
                    }

                } else {
                    GroupUser groupUser = null;
                    // A lookup exception is only printed, leaving groupUser null and the
                    // placeholder Friend with no id or name.
                    try {
                        groupUser = MTCoreData.getDefault().findGroupUser(MTCoreData.getDefault().getUserid(), groupId, friendUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (groupUser != null) {
                        friend.setFriendUserId(friendUserId);
                        friend.setUserName(groupUser.getUserNickname());
                        friend.setUserNickName(groupUser.getUserNickname());
                        friend.setUserAlias(groupUser.getUserAlias());
                        friend.setUserHeadId(groupUser.getUserHeadId());
                        // The head type from the stored group member overwrites the extra, so the
                        // mapping below follows the stored record.
                        groupUserHeadType = groupUser.getUserHeadType();
                        if (groupUserHeadType.equals("SYSTEM")) {
                            friend.setUserHeadType(Long.valueOf(0));
                        } else {
                            friend.setUserHeadType(Long.valueOf(1));
                        }
                    }
                }
            }
            // The friend must be set on the view model before binding and before initBgImage,
            // which reads avatarUrl from it.
            friendDetailVM.setFriend(friend);
            // This flag is later copied into the chat screen's "flag" extra when sending a
            // message.
            if ("isFromSerachActivity".equals(isFromSearch)) {
                friendDetailVM.setFromSearch(true);
            }
            binding.setFriendDetail(friendDetailVM);
            // Two refreshes start here: an SDK fetch and the HTTP request in requestFriendInfo,
            // whose result is stored separately as friendBean.
            MTSDKCore.getDefault().asyncGetFriendInfo(friendUserId);
            l.i(TAG + ", get bundle is not null , showName:" + groupUserNickname + ", friendUserId:" + friendUserId);
            requestFriendInfo(friendUserId);
            initBgImage();
        }
        mHeader.setTMActionBarListener(this);

        // Each MessageModel on MTRxBus is dispatched by type; unknown types and null messages are
        // ignored.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel m) throws Exception {
                if (m != null) {
                    int type = m.getType();
                    switch (type) {
                        // A delete event for another user returns early; one for this user falls
                        // through into the head/signature refresh below.
                        case HandlerMsg.WHAT_FRIEND_DELETE:
                            if (!m.getParam().equals(friendUserId))//不是当前好友则返回
                                return;
                        case HandlerMsg.WHAT_FRIEND_UPDATE_HEAD:
                        case HandlerMsg.WHAT_UPDATE_SIGNATURE:
                            // With no cached friend model, the friend is re-read from the store
                            // under DataWatcher's user id and bound only if found; otherwise the
                            // cached model's friend is bound.
                            if (MTCoreData.getDefault().getFriendModelByfid(friendUserId) == null) {
                                Friend f = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), friendUserId);
                                if (f != null) {
                                    friendDetailVM.setFriend(f);
                                    binding.setFriendDetail(friendDetailVM);
                                }
                                return;
                            } else {
                                friendDetailVM.setFriend(MTCoreData.getDefault().getFriendModelByfid(friendUserId).getFriend());
                                binding.setFriendDetail(friendDetailVM);
                            }
                            break;
                        // A full info update is applied only when a cached friend model exists;
                        // otherwise the current binding stays.
                        case HandlerMsg.WHAT_UPDATE_FRIENDINFO:
                            if (MTCoreData.getDefault().getFriendModelByfid(friendUserId) != null) {
                                friendDetailVM.setFriend(MTCoreData.getDefault().getFriendModelByfid(friendUserId).getFriend());
                                binding.setFriendDetail(friendDetailVM);
                            }
                            break;
                        case HandlerMsg.WHAT_HIDE_PROCESSDIALOG:
                            hideProcessAlert();
                            break;
                        case HandlerMsg.WHAT_ADD_FRIEND_SUCCESS_DIALOG:
                            showAlert(R.string.add_friend_success);
                            break;
                        case HandlerMsg.WHAT_ADD_FRIEND_REFUSE_DIALOG:
                            // The refusal text is the current nickname followed by the
                            // add_friend_refuse string.
                            showAddRefuseDialog(friendDetailVM.getFriend().getUserNickName() + FriendDetailActivity.this.getResources().getString(R.string.add_friend_refuse));
                            break;
                        case HandlerMsg.WHAT_ADD_FRIEND_VALIDE_ACTIVITY:
                            jumpActivity(friendDetailVM);

                            break;
                        // The rule reply first posts a hide-progress notice on BizRxBus, then acts
                        // on the rule only when one is present.
                        case HandlerMsg.WHAT_APP_GET_FRIEND_RULE_INFO:
                            BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_HIDE_PROCESSDIALOG)));
                            TMValidateRule tmValidateRule = m.getRuleBean();
                            if (GeneralUtils.isNotNull(tmValidateRule)) {
                                dealWithRuleBean(tmValidateRule);
                            }
                            break;
                        // After a pendant change the friend is re-read from the store and bound
                        // only if it still exists.
                        case HandlerMsg.WHAT_CHANGE_HEADER_PANDENT_SUCCESS:
                            Friend friendByFriendUid = MTCoreData.getDefault().getFriendByFriendUid(DataWatcher.getInstance().getUserId(), friendUserId);
                            if (friendByFriendUid != null) {
                                friendDetailVM.setFriend(friendByFriendUid);
                                binding.setFriendDetail(friendDetailVM);
                            }
                            break;
                    }
                }
            }
        });
    }

    public void requestFriendInfo(String fid) {
        // For fid "42" the URL is the configured server URL followed by
        // "/user/info/42.json?type=0".
        String url = APPConfiguration.getServerHttpUrl() + "/user/info/" + fid + ".json?type=" + 0;
        // The HTTP manager is fetched from BridgeFactory and cast on every call rather than cached
        // once.
        mOkHttpManager =  (OkHttpManager) BridgeFactory.getBridge("com.talvino.inner.HTTP", TMApplication.getContext());
        mOkHttpManager.requestAsyncGetByTagWithNoCode(url, getString(R.string.friend_detail), new ITRequestResult<FriendBean>() {
            @Override
            public void onSuccessful(FriendBean friendBean) {
                // A null result still overwrites the stored friendBean but skips the view-model
                // update and re-bind.
                FriendDetailActivity.this.friendBean = friendBean;
                if (FriendDetailActivity.this.friendBean != null) {
                    friendDetailVM.setFriendBean(FriendDetailActivity.this.friendBean);
                    binding.setFriendDetail(friendDetailVM);
                }
            }

            @Override
            public void onFailure(String s, int i, FriendBean friendBean) {
                // Failures are only logged; the page keeps showing the locally resolved friend.
                Log.e("onFailure", "联系人详细信息获取失败");
            }

            @Override
            public void onCompleted() {

            }
        },FriendBean.class);
    }

    /**
     * Filled by requestFriendInfo; the send-message click prefers its user id over friendUserId
     * when it is set.
     */
    private FriendBean friendBean;


    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    /**
     * 显示 Toast 提示
     *
     * @param message 字符串资源ID
     */
    public void showAlert(int message) {
        // Delegates to mLayerHelper inherited from the base activity.
        mLayerHelper.showToast(message);
    }

    public void showProcessAlert(int resId) {
        // Shown by addFriend and hidden when a WHAT_HIDE_PROCESSDIALOG event reaches the bus
        // handler.
        mLayerHelper.showProgressDialog(resId);
    }

    public void hideProcessAlert() {
        mLayerHelper.hideProgressDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_friend_detail;
    }

    @Override
    public void onClick(View view) {
        // Each click is reported to SensorsData exactly once, including the early return when
        // there is no network.
        switch (view.getId()) {
            case R.id.delete_or_add_friend:     //-----添加或删除好友按钮被点击
                if (!NetworkUtil.isNetworkConnected(FriendDetailActivity.this)) {
                    showAlert(R.string.network_not_available);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The view model's friend-relation flag chooses between the delete confirmation
                // and the add-friend flow.
                if (friendDetailVM.isFriendRel()) {
                    //好友关系已建立   ---- 删除好友
                    delFriend(friendDetailVM);
                } else {
                    addFriend(friendDetailVM);
                }
                break;
            case R.id.remark: //-----去设置好友备注
                Bundle bundle = new Bundle();
                // Remark data comes from the friend resolved in onCreate, passed with remark_type
                // "person".
                bundle.putString("friend_user_id", friend.getFriendUserId());
                bundle.putString("friend_remark", friend.getRemark());
                bundle.putString("remark_type", "person");
                Intent intent = new Intent(FriendDetailActivity.this, RemarkActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.sendMsg:  //-----去发送信息
                Bundle bu = new Bundle();
                if (friendDetailVM.isFromSearch()) {
                    bu.putString("flag", "isFromSerachActivity");
                }
                // The chat id is the server user id once the HTTP fetch has succeeded, otherwise
                // the id from the launch extras; chat type 0 is always sent.
                if (friendBean != null) {
                    bu.putString("chat_id_key", friendBean.getUserId());
                } else {
                    bu.putString("chat_id_key", friendUserId);
                }
                bu.putInt("chat_type_key", 0);
                Intent it = new Intent(FriendDetailActivity.this, ChatListActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing chat screen instead
                // of stacking a second one.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtras(bu);
                startActivity(it);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * No request is sent here; the SDK's friend-rule reply, handled by the bus subscription,
     * decides what happens next.
     */
    private void addFriend(FriendDetailVM friendDetailVM) {
        //发起添加好友
        showProcessAlert(R.string.add_friend_ing);
        MTSDKCore.getDefault().asyncGetFriendRule(friendDetailVM.getFriend().getFriendUserId());
    }

    /**
     * The view model's current friend is wrapped in a serializable ChatUserInfoBean for the
     * validation screen.
     */
    public void jumpActivity(FriendDetailVM friendDetailVM) {
        Intent intent = new Intent(FriendDetailActivity.this, AddFriendValidActivity.class);
        Bundle bundle = new Bundle();
        ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(new FriendInfoVM(friendDetailVM.getFriend()));
        bundle.putSerializable("chatUserInfoBean", chatUserInfoBean);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);    //弹出添加好友界面
    }

    //删除好友
    public void delFriend(final FriendDetailVM friendDetailVM) {
        // The confirmation dialog is built once and reused until cancel nulls it; its listener is
        // replaced on every call.
        if (dialog == null) {
            dialog = new TMAlertDialog(FriendDetailActivity.this, getString(R.string.del_friend_msg),
                    TMAlertDialog.MTDIALOG_THEME.NO_TITLE_TWO);
        }
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String strMsg, int clickId) {

            }

            @Override
            public void clickCancel(int clickId) {
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickOk(String flag, int clickId) {
                // The success toast is shown before the asynchronous delete is issued, so it does
                // not depend on the delete's outcome.
                showAlert(R.string.del_friend_success);
                MTSDKCore.getDefault().asyncDelfriend(friendDetailVM.getFriend().getFriendUserId());
            }
        });
        dialog.show();
    }


    /**
     * 被拒绝后的提示框
     */
    public void showAddRefuseDialog(String refuseMessgae) {
        // The refusal prompt cannot be cancelled by touching outside, and a first back-key press
        // is consumed, so only its single button dismisses it.
        dialog = new TMAlertDialog(FriendDetailActivity.this, refuseMessgae, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The button text and listener are set after show, on the dialog that is already visible.
        dialog.setSingleBtnText(FriendDetailActivity.this.getString(R.string.sure));
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String strMsg, int clickId) {
                dialog.dismiss();
            }

            @Override
            public void clickCancel(int clickId) {

            }

            @Override
            public void clickOk(String flag, int clickId) {

            }
        });
    }

    //--------------------头像背景处理------------------------------------------------
    RelativeLayout relativeLayout;

    /**
     * The avatar is loaded through Glide into a SimpleTarget; on failure the default head_1
     * drawable is used, and both paths get the same title_bule tint.
     */
    public void initBgImage() {
        mGlideManager
                .load(friendDetailVM.avatarUrl())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        changeColor(getResources().getDrawable(R.drawable.head_1),
                                getResources().getColor(R.color.title_bule));
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        changeColor(resource,
                                getResources().getColor(R.color.title_bule));
                    }
                });
    }

    @SuppressWarnings("deprecation")
    private void changeColor(Drawable bg, int coverColor) {
        Drawable cover = new ColorDrawable(coverColor);
        // An alpha of 245 out of 255 makes the cover about 96% opaque, so the avatar shows only
        // faintly through the colour.
        cover.setAlpha(245);
        // LayerDrawable draws its layers in array order, so the colour cover is painted over the
        // avatar.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bg, cover});
        image_bg.setImageDrawable(layerDrawable);
        image_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // The header title is hidden once the vertical offset passes 30; t=31 hides it, t=30 shows
        // it again.
        if (t > 30) {
            mHeader.setActionTextTitleVisible(View.GONE);
        } else {
            mHeader.setActionTextTitleVisible(View.VISIBLE);
        }
    }

    /**
     * Rule 0 sends the add request directly with an empty ext, rule 1 posts a notice that opens
     * the validation screen, rule 2 posts a refusal notice, and other values do nothing. The local
     * friendUserId comes from the rule and shadows the field.
     */
    public void dealWithRuleBean(TMValidateRule tmValidateRule) {
        int friendRule = tmValidateRule.getFriendRule();
        String friendUserId = tmValidateRule.getFriendUserId();

        switch (friendRule) {
            case 0:
                AddFriendData addFriendData = new AddFriendData();
                addFriendData.setTargetFriendUserId(friendUserId);
                addFriendData.setExt("");
                MTCmd.sendProcessor(MTCmd.REQ_ADD_FRIEND).getProcessor().doRequest(addFriendData);
                break;
            case 1:
                BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_ADD_FRIEND_VALIDE_ACTIVITY)));
                break;
            case 2:
                try {
                    // The current thread is blocked for 100 ms before the refusal notice is
                    // posted; if it is interrupted, the notice is not posted.
                    Thread.sleep(100);
                    BizRxBus.getDefault().post(new BizMtNotice(MTBIZTYPE.UNKNOWN, new MessageModel(HandlerMsg.WHAT_ADD_FRIEND_REFUSE_DIALOG)));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
