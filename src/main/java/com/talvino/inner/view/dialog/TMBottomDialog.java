/*
 * Shows a quoted message in a dialog. A header holds the sender's name, avatar and quote time, and
 * below it is a list of the messages that checkMultipleMessage derives from the quote. The
 * four-argument constructor stores the activity, message, chatType and chatId. onCreate then
 * builds the views, sizes and positions the window, wires the close button and fills in the data,
 * in that order. The sender comes from the user's own account, from a friend record or, when
 * chatType is 1, from a group-member record. Glide loads the avatar asynchronously.
 */
package com.talvino.inner.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.adapter.QuoteListAdapter;
import com.talvino.inner.biz.chat.holder.SpacesItemDecoration;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import greendao.gen.Account;
import greendao.gen.GroupUser;

import java.util.List;

public class TMBottomDialog extends Dialog {

    private ImageView del;
    private RecyclerView recyclerView;
    private Activity activity;
    private QuoteListAdapter adapter;
    private TextView name_tv, time_tv;
    private ImageView head_iv;
    private int chatType;
    private String chatId;
    private MessageInfo messageInfo;

    /**
     * Only this constructor sets activity, messageInfo, chatType and chatId, and onCreate reads
     * these to lay out and fill the dialog.
     */
    public TMBottomDialog(Activity activity, MessageInfo messageInfo, int chatType, String chatId) {
        super(activity, R.style.MyDialogTheme);
        this.activity = activity;
        this.messageInfo = messageInfo;
        this.chatType = chatType;
        this.chatId = chatId;
    }

    public TMBottomDialog(Context context) {
        super(context);
    }

    public TMBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TMBottomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_dialog_layout);
        // initView must run first, because the later steps and initData use the views it looks up.
        initView();
        setViewLocation();
        initListener();
        initData();
        setCanceledOnTouchOutside(true);
    }

    private void initData() {
        // With no message the layout stays unfilled: no header text and no list adapter.
        if (messageInfo != null) {
            String userId = messageInfo.getFromUserId();
            if (GeneralUtils.isNotNullOrEmpty(userId)) {
                // If the current user sent the message, the name and avatar come from the user's
                // own account rather than from the friend list.
                if (userId.equals(DataWatcher.getInstance().getUserId())) {
                    Account account = MTCoreData.getDefault().getSelfInfo().getAccount();
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(account);
                    String headUri = APPConfiguration.getFriendHeadUriByHeadType(chatUserInfoBean.getChatUserHeadType(), chatUserInfoBean.getChatUserHeadId());
                    showBaseInfo(chatUserInfoBean.getChatUserName(), headUri);
                } else {
                    ChatUserInfoBean chatUserInfoBean = getSendPersonInfo(userId);
                    // When no friend or group member matches, the header keeps its layout
                    // defaults, and the quote list below is still filled.
                    if (chatUserInfoBean != null) {
                        String headUri = APPConfiguration.getFriendHeadUriByHeadType(chatUserInfoBean.getChatUserHeadType(), chatUserInfoBean.getChatUserHeadId());
                        showBaseInfo(chatUserInfoBean.getChatUserName(), headUri);
                    }
                }
            }
            // The list is built whenever messageInfo is non-null, even when the sender id is empty
            // and the header was skipped.
            List<MessageInfo> list = MessageUtils.checkMultipleMessage(messageInfo);
            adapter = new QuoteListAdapter(activity, list);
            recyclerView.setAdapter(adapter);
        }
    }

    private void showBaseInfo(String name, String headUri) {
        name_tv.setText(name);
        // The time shown is the quoted message's own timestamp, formatted by getQuoteTime, not the
        // time the dialog opens.
        time_tv.setText(TimeHelper.getQuoteTime(messageInfo.getTimestamp()));
        // Memory caching and automatic disk caching stay on and animation is off.
        // GlideCircleTransform crops each avatar.
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());

        // The load is tied to the activity's lifecycle, and the bitmap reaches head_iv later
        // through the target callbacks.
        Glide.with(activity)
                .asBitmap()
                .apply(options)
                .load(headUri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        head_iv.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load, such as an unreachable head URI, falls back to the
                        // default head image.
                        head_iv.setImageResource(R.drawable.icon_default_head_img);
                    }

                });
    }

    private void initListener() {
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses the dialog, and then the click is reported to the
                // analytics tracker.
                TMBottomDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    private void initView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.dialog_list);
        del = (ImageView) this.findViewById(R.id.del);
        name_tv = (TextView) this.findViewById(R.id.name_tv);
        time_tv = (TextView) this.findViewById(R.id.time_tv);
        head_iv = (ImageView) this.findViewById(R.id.head_iv);
        recyclerView.addItemDecoration(new SpacesItemDecoration(18));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Stretches the window to full width, lets its height wrap the content, and sets y to the
     * screen height. On a display 1920 pixels high, params.y becomes 1920.
     * onWindowAttributesChanged then applies the changed attributes to the window.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = screenHeight;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(params);
    }

    /**
     * Finds the sender when it is not the current user. A friend record with a non-null friend is
     * used first. Only if that fails and chatType is 1 is the group member looked up by the user's
     * own id, chatId and the sender id. Returns null when neither source matches.
     */
    public ChatUserInfoBean getSendPersonInfo(String userId) {
        FriendModel friendModel = MTCoreData.getDefault().getFriendModelByfid(userId);
        ChatUserInfoBean fromBean = null;
        if (friendModel != null && GeneralUtils.isNotNull(friendModel.getFriend())) {
            FriendInfoVM friendInfoVM = ModelUtils.transModleToFriendVM(friendModel);
            fromBean = new ChatUserInfoBean(friendInfoVM);
        } else if (chatType == 1 && GeneralUtils.isNotNullOrEmpty(userId)) {
            GroupUser groupUser = MTCoreData.getDefault().findGroupUser(DataWatcher.getInstance().getUserId(), chatId, userId);
            if (groupUser != null) {
                fromBean = new ChatUserInfoBean(groupUser);
            }
        }
        return fromBean;
    }

}
