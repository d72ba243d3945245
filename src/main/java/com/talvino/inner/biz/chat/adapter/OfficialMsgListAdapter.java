/*
 * Backs a ListView with the messages of one official-account chat. It keeps a timestamp-sorted
 * list of MessageInfo, in which multi-part official messages are first split into single entries
 * by MessageUtils. Each row is built as a push card, a sent text bubble or a received text bubble,
 * chosen by the message's from-type value. The constructor registers the adapter with the
 * DataWatcher singleton, and update() then receives history pages (MsgListPos) and new-message or
 * receipt events (ObserverMessage) for this chat id. Scrolling and refresh work is posted to
 * updateHandler. removeObserver() must be called to end the registration.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.android.pojo.message.OfficialMsgTypeEnum;
import com.zennoza.tm.tminner.android.pojo.sdkbean.official.OfficialInfoModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.RefreshResultCallBack;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.activity.officialaccount.OfficialAccountActivity;
import com.talvino.inner.activity.officialaccount.OfficialMyAgentActivity;
import com.talvino.inner.bean.official.AgencyChildItemMsg;
import com.talvino.inner.bean.official.AgencyItemMsg;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.testben.MsgListPos;
import com.talvino.inner.testben.ObserverMessage;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.TimeHelper;
import com.talvino.tm_mid_transform_lib.viewmodel.pubnum.OfficialInfoVm;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance serves one chat, identified by mChatId. Its Observer callbacks mutate mMsgList,
 * which getView reads, so all changes to the list affect what the ListView shows after the next
 * notifyDataSetChanged.
 */
public class OfficialMsgListAdapter extends BaseAdapter implements Observer {
    private static final String TAG = OfficialMsgListAdapter.class.getSimpleName();
    protected L logger = new L(this.getClass().getSimpleName());
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Sorted by ascending timestamp after setData and addMsg. addItemMsgListToFirst prepends pages
     * without sorting, so they must already be older than the current contents.
     */
    public List<MessageInfo> mMsgList;   //存放所有聊天信息
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;
    protected RequestManager mGlideManager;
    private ListView mListView;
    /**
     * Only the value 3 makes initChatUserInfo look up the official account. Any other value leaves
     * only the user's own entry in mChatUserMap.
     */
    private int mChatType = 3;      //区分聊天界面
    private String mCurUserId = "";     //自己的用户id
    private String mChatId = "";        //对方的id
    /**
     * Shared by setData and addMsg so both keep mMsgList in the same order.
     */
    private MessageVMComparator msgComparator;
    private RefreshResultCallBack mRefrshCallBack;
    /**
     * Screen width in pixels, read once in the constructor and used by showPushImage to size cover
     * images.
     */
    private int screenWidth = 0;

    /**
     * Filled by initChatUserInfo. showUserInfo looks entries up by mCurUserId or mChatId, so
     * avatars load only when getChatUserId of each stored bean matches those ids.
     */
    private HashMap<String, ChatUserInfoBean> mChatUserMap = new HashMap<>();   //聊天对象<UserId , ChatUserInfo> map

    private SpanTextCallBack mSpanTextCallBack;
    private SpanPhoneLinkCallBack mSpanPhoneLinkCallBack;

    public OfficialMsgListAdapter(Context context,
                                  View.OnClickListener listener,
                                  View.OnLongClickListener longListener,
                                  RequestManager glideManager,
                                  ListView listView,
                                  int chatType,
                                  String userId,
                                  String chatId,
                                  RefreshResultCallBack refrshCallBack,
                                  SpanTextCallBack spanTextCallBack,
                                  SpanPhoneLinkCallBack spanPhoneLinkCallBack) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMsgList = new ArrayList<>();
        mClickListener = listener;
        mLongClickListener = longListener;
        mGlideManager = glideManager;
        mListView = listView;
        mChatType = chatType;
        mCurUserId = userId;
        mChatId = chatId;
        mRefrshCallBack = refrshCallBack;
        // The context is cast to OfficialAccountActivity here, so constructing the adapter with
        // any other context type throws ClassCastException.
        screenWidth = DensityUtil.getXScreenpx((OfficialAccountActivity) mContext);
        // Registration happens as a side effect of construction. Every instance stays attached to
        // the singleton until removeObserver is called.
        DataWatcher.getInstance().addObserver(this);
        msgComparator = new MessageVMComparator();
        mSpanTextCallBack = spanTextCallBack;
        mSpanPhoneLinkCallBack = spanPhoneLinkCallBack;

    }

    public void removeObserver() {
        // Counterpart of the registration in the constructor. Without it, the watcher keeps
        // delivering updates to this adapter and keeps it reachable.
        DataWatcher.getInstance().deleteObserver(this);
    }

    /**
     * 组装官方消息 的 listView
     */
    public int setData(List<MessageInfo> msgList) {
        // Clearing first means a null or empty argument leaves the adapter empty and returns 0.
        mMsgList.clear();
        int dataSize = 0;
        //重组官方消息
        if (msgList != null && !msgList.isEmpty()) {
            // The split can produce more entries than were passed in, so the returned count is the
            // size after splitting, not msgList.size().
            List<MessageInfo> tmpMsgInfoList = MessageUtils.checkMultipleOfficialMsgList(msgList);
            mMsgList.addAll(tmpMsgInfoList);
            dataSize = mMsgList.size();
        }
        //前端排序
        Collections.sort(mMsgList, msgComparator);
        notifyDataSetChanged();
        mListView.setSelection(130);
        return dataSize;
    }


    public List<MessageInfo> getmMsgList() {
        return mMsgList;
    }

    /**
     * 添加一条消息记录,也要检查是否是多条官方消息
     */
    public void addMsg(MessageInfo msgInfo) {
        // A null message is ignored. Nothing here calls notifyDataSetChanged; update() posts
        // WHAT_LV_KEEP_NORMAL afterwards, and that handler refreshes the list.
        if (msgInfo != null) {
            if (mMsgList != null && !mMsgList.isEmpty()) {
                for (int i = 0; i < mMsgList.size(); i++) {
                    // Duplicates are detected by server id only. An incoming message whose server
                    // id is null never matches, because equals(null) is false, so it is always
                    // added.
                    if (mMsgList.get(i).getSvrMsgId() != null && mMsgList.get(i).getSvrMsgId().equals(msgInfo.getSvrMsgId())) {
                        logger.i("收到的消息重复了;msg:" + msgInfo.getMessage() + "time:" + msgInfo.getTimestamp());
                        return;
                    }
                }
            }
            // Splits the incoming message the same way setData splits a whole list before adding
            // the pieces.
            List<MessageInfo> tmpMsgInfoList = MessageUtils.checkMultipleOfficialMsg(msgInfo);
            mMsgList.addAll(tmpMsgInfoList);
            Collections.sort(mMsgList, msgComparator);
        }
    }

    /**
     * 移除一条消息记录
     */
    public void removeMsg(MessageInfo msgInfo) {
        if (msgInfo != null) {
            // The decrement after remove makes the loop re-examine index j, which now holds the
            // element that shifted down. That way every entry with the same server id is removed,
            // not just the first one.
            for (int j = 0; j < mMsgList.size(); j++) {
                if (mMsgList.get(j).getSvrMsgId() != null && mMsgList.get(j).getSvrMsgId().equals(msgInfo.getSvrMsgId())) {
                    mMsgList.remove(j--);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void addItemMsgListToFirst(List<MessageInfo> msgInfoList) {
        if (msgInfoList != null && !msgInfoList.isEmpty()) {
            // Inserts at index 0 without sorting. update() relies on this for older history pages,
            // whose entries must all be older than what is already shown.
            mMsgList.addAll(0, msgInfoList);
            notifyDataSetChanged();
        }
    }

    /**
     * 显示聊天用户的头像和昵称
     */
    public void initChatUserInfo() {
        mChatUserMap.clear();
        ChatUserInfoBean userInfo;
        OfficialInfoModel myfollowOfficialModel;
        // When the chat type is 3, the official account is looked up by the user id and chat id.
        // Its model is dereferenced directly, so the account must exist in MTCoreData.
        if (mChatType == 3) {
            // 官方账号公众号
            myfollowOfficialModel = MTCoreData.getDefault().findOfficialInfoVmById(mCurUserId, mChatId);
            OfficialInfoVm officialInfoVm = new OfficialInfoVm(myfollowOfficialModel.getOfficialAccountInfo());
            userInfo = new ChatUserInfoBean(officialInfoVm);
            mChatUserMap.put(userInfo.getChatUserId(), userInfo);
        }
        //本人信息
        userInfo = new ChatUserInfoBean(MTCoreData.getDefault().getSelfInfo().getAccount());
        mChatUserMap.put(userInfo.getChatUserId(), userInfo);
    }

    /**
     * Only ids already present in the map are replaced. An unknown user is ignored and the list is
     * not refreshed.
     */
    public void refreshUserInfo(ChatUserInfoBean chatUser) {
        if (mChatUserMap.containsKey(chatUser.getChatUserId())) {
            mChatUserMap.put(chatUser.getChatUserId(), chatUser);
            notifyDataSetChanged();
        }
    }

    public void releaseUserInfo() {
        // Empties the avatar lookup. Until initChatUserInfo runs again, showUserInfo finds no user
        // and loads with an empty url.
        mChatUserMap.clear();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are prepended or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;
        // A fresh row gets its ViewHolder attached as a tag by findView. A recycled row reuses
        // that tag, so every bind must reset all the views it may have changed on an earlier
        // message.
        if (null == view) {
            view = mInflater.inflate(R.layout.official_chat_list_layout, null);
            vh = new ViewHolder();
            findView(view, vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        initHoldData(position, vh);
        return view;
    }

    private void initHoldData(int position, ViewHolder vh) {
        MessageInfo msg = getItem(position);
        // set msg time
        showMsgTime(position, msg, vh);

        // process msg data
        processMsgData(position, msg, vh);
    }

    private void showMsgTime(int position, MessageInfo msg, ViewHolder vh) {
        long timeStamp = msg.getTimestamp();

        // Non-positive timestamps hide the label. The first row always shows its time. Later rows
        // show it only when TimeHelper.difTwoTimeStamp between the previous row and this one
        // exceeds 60. For example, a result of 45 hides the label and 61 shows it.
        if (timeStamp <= 0) {
            vh.msgTime_tv.setVisibility(View.GONE);
        } else if (position == 0) {
            // first item
            vh.msgTime_tv.setVisibility(View.VISIBLE);
            vh.msgTime_tv.setText(TimeHelper.getChatListTime(timeStamp));
        } else {
            // other item
            long lastTimeStamp = mMsgList.get(position - 1).getTimestamp();
            long diffSecond = TimeHelper.difTwoTimeStamp(lastTimeStamp, timeStamp);
            // 设置显示聊天信息的间隔时间
            if (diffSecond <= 60) {
                vh.msgTime_tv.setVisibility(View.GONE);
            } else {
                vh.msgTime_tv.setVisibility(View.VISIBLE);
                vh.msgTime_tv.setText(TimeHelper.getChatListTime(timeStamp));
            }
        }
    }

    private void processMsgData(int position, MessageInfo msg, ViewHolder vh) {
        if (GeneralUtils.isNull(msg)) {
            return;
        }
        // From-type values 0 and 1 render as push cards, and 2 and 3 as chat bubbles. Any other
        // value changes no views, so a recycled row keeps whatever it showed before.
        int fromType = msg.getFromType().value();
        switch (fromType) {
            case 0:
            case 1:
                // 推送消息
                showPushMsg(position, msg, vh);
                break;
            case 2:
            case 3:
                // 文本消息
                showTextMsg(position, msg, vh);
                break;
            default:
                break;
        }
    }

    //显示用户头像等
    private void showUserInfo(final int msgFormType, final ViewHolder vh) {
        // From-type 3 maps to the user's own id and the sender avatar. From-type 2 maps to the
        // chat partner and the receiver avatar. Other values leave the id empty, and the callbacks
        // below then touch neither avatar.
        String txtUserId = "";
        switch (msgFormType) {
            case 3:
                txtUserId = mCurUserId;
                break;
            case 2:
                txtUserId = mChatId;
                break;
            default:
                break;
        }
        String usitInfoUrl = "";
        final String showChatUserId;
        ChatUserInfoBean chatUserInfo = mChatUserMap.get(txtUserId);
        // When no user info is found, the id shown is empty and the url stays empty. The image
        // request still runs, and the default head drawable is set only if it fails.
        if (chatUserInfo == null || GeneralUtils.isNullOrEmpty(chatUserInfo.getChatUserId())) {
            showChatUserId = "";
        } else {
            // Click listeners are attached only when a user was found. Each avatar's tag is later
            // set to the user id so the shared click listener can tell which user was tapped.
            if (null != mClickListener) {
                vh.receiveHead_riv.setOnClickListener(mClickListener);
                vh.sendHead_riv.setOnClickListener(mClickListener);
            }
            showChatUserId = chatUserInfo.getChatUserId();
            usitInfoUrl = APPConfiguration.getFriendHeadUriByHeadType(chatUserInfo.getChatUserHeadType(), chatUserInfo.getChatUserHeadId());

        }
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());

        // The target is anonymous and not kept in the holder. It writes straight into whichever
        // row this holder belongs to when the load finishes.
        mGlideManager.asBitmap().load(usitInfoUrl).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (msgFormType == 3) {
                    vh.sendHead_riv.setImageBitmap(resource);
                    vh.sendHead_riv.setTag(showChatUserId);
                } else if (msgFormType == 2) {
                    vh.receiveHead_riv.setImageBitmap(resource);
                    vh.receiveHead_riv.setTag(showChatUserId);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (msgFormType == 3) {
                    vh.sendHead_riv.setImageResource(R.drawable.icon_default_head_img);
                    vh.sendHead_riv.setTag(showChatUserId);
                } else if (msgFormType == 2) {
                    vh.receiveHead_riv.setTag(showChatUserId);
                    vh.receiveHead_riv.setImageResource(R.drawable.icon_default_head_img);
                }
            }
        });
    }

    /**
     * 显示推送消息
     */
    private void showPushMsg(int position, MessageInfo msg, ViewHolder vh) {
        // all invisible and set listen
        vh.recView.setVisibility(View.GONE);
        vh.sendView.setVisibility(View.GONE);
        vh.pushInfo_ll.setVisibility(View.VISIBLE);

        // The push container is tagged with the message, but its click listener is cleared. The
        // long click on the inner block is removed as well, because these rows take clicks through
        // the link container and spans instead.
        vh.pushInfo_ll.setTag(msg);
        vh.pushInfo_ll.setOnClickListener(null);

        vh.lin_push_official.setOnLongClickListener(null);

        // Starts with the read-more view shown and the underline hidden. The media types hide the
        // read-more view, the link types show the underline, and a missing title hides the
        // read-more view again further down.
        vh.official_text_image_view.setVisibility(View.VISIBLE);
        vh.official_under_line.setVisibility(View.GONE);
        // official msg type
        int officialType = msg.getOfficialMsgType().value();
        // Plain text type. Content always goes into the LinearLayout of label rows. Meta that is
        // empty or exactly "{}" means the text is split only by its "@tm@" separators, while other
        // meta adds link labels from its "linkDesc" JSON.
        if (OfficialMsgTypeEnum.OFFICIAL_MSG_TEXT.value() == officialType) {
            //文本
            vh.official_text_link_ll.setVisibility(View.GONE);
            vh.official_msg_image.setVisibility(View.GONE);
            vh.lin_push_official.setTag(msg);
            if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate()) || msg.getOfficialMsgMate().equals("{}")) {
                vh.official_msg_content.setVisibility(View.GONE);
                vh.official_msg_content_linear.setVisibility(View.VISIBLE);
                processMsgWithMetaIsNull(msg, vh.official_msg_content_linear);
            } else {
                vh.official_msg_content.setVisibility(View.GONE);
                vh.official_msg_content_linear.setVisibility(View.VISIBLE);
                processMsgMeta(msg, vh.official_msg_content_linear);
            }
        } else if (OfficialMsgTypeEnum.OFFICIAL_MSG_LINK.value() == officialType) {
            //链接
            vh.official_under_line.setVisibility(View.VISIBLE);
            vh.official_text_link_ll.setVisibility(View.VISIBLE);
            vh.official_msg_image.setVisibility(View.GONE);
            vh.official_msg_content.setVisibility(View.VISIBLE);
            vh.official_msg_content_linear.setVisibility(View.GONE);

            if (null != mClickListener) {
                vh.official_text_link_ll.setTag(msg);
                vh.official_text_link_ll.setOnClickListener(mClickListener);
            }
            if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate()) || msg.getOfficialMsgMate().equals("{}")) {
                if (null != mSpanPhoneLinkCallBack) {
                    DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsg(vh.official_msg_content, msg.getMessage(), mSpanPhoneLinkCallBack);
                }
            } else {
                // Meta that contains "linkDesc" is rendered with link labels, and parse failures
                // show the raw text. Meta with "textLink" falls back to plain clickable text.
                if (msg.getOfficialMsgMate().contains("linkDesc")) {
                    try {
                        // The TextView argument selects the processJSONMsgMeta overload that works
                        // on a single TextView. The LinearLayout overload splits content into
                        // label rows instead.
                        processJSONMsgMeta(msg, vh.official_msg_content);
                    } catch (Exception e) {
                        // 解析失败时显示原文
                        logger.i("parse link meta failed: " + e.getMessage());
                        vh.official_msg_content.setText(msg.getMessage());
                    }
                } else if (msg.getOfficialMsgMate().contains("textLink")) {
                    if (null != mSpanPhoneLinkCallBack) {
                        DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsg(vh.official_msg_content, msg.getMessage(), mSpanPhoneLinkCallBack);
                    }
                }
            }
        } else if (OfficialMsgTypeEnum.OFFICIAL_MSG_MEDIA.value() == officialType) {
            //图片
            vh.official_text_link_ll.setVisibility(View.GONE);
            vh.official_text_image_view.setVisibility(View.GONE);
            vh.official_msg_image.setVisibility(View.VISIBLE);
            vh.official_msg_content.setVisibility(View.VISIBLE);
            vh.official_msg_content_linear.setVisibility(View.GONE);
            showPushImage(position, msg, vh);
            // A parse error in the meta is caught here and the raw message text is shown instead.
            if (msg.getOfficialMsgMate().contains("linkDesc")) {
                try {
                    processJSONMsgMeta(msg, vh.official_msg_content);
                } catch (Exception e) {
                    // 解析失败时显示原文
                    vh.official_msg_content.setText(msg.getMessage());
                }
            } else {
                if (null != mSpanPhoneLinkCallBack) {
                    DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsg(vh.official_msg_content, msg.getMessage(), mSpanPhoneLinkCallBack);
                }
            }
        } else if (OfficialMsgTypeEnum.OFFICIAL_MSG_MEDIA_LINK.value() == officialType) {
            //带链接的图片
            vh.official_text_link_ll.setVisibility(View.VISIBLE);
            vh.official_under_line.setVisibility(View.VISIBLE);
            vh.official_msg_image.setVisibility(View.VISIBLE);
            vh.official_text_image_view.setVisibility(View.GONE);
            vh.official_msg_content.setVisibility(View.VISIBLE);
            vh.official_msg_content_linear.setVisibility(View.GONE);
            if (null != mClickListener) {
                vh.official_text_link_ll.setTag(msg);
                vh.official_text_link_ll.setOnClickListener(mClickListener);
            }
            showPushImage(position, msg, vh);
            if (msg.getOfficialMsgMate().contains("linkDesc")) {
                try {
                    processJSONMsgMeta(msg, vh.official_msg_content);
                } catch (Exception e) {
                    // 解析失败时显示原文
                    vh.official_msg_content.setText(msg.getMessage());
                }
            } else {
                if (null != mSpanPhoneLinkCallBack) {
                    DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsg(vh.official_msg_content, msg.getMessage(), mSpanPhoneLinkCallBack);
                }
            }
        } else if (OfficialMsgTypeEnum.OFFICIAL_MSG_JSON_TEXT.value() == officialType) {
            //JSON文本
            vh.official_text_link_ll.setVisibility(View.GONE);
            vh.official_msg_image.setVisibility(View.GONE);
            vh.lin_push_official.setTag(msg);
            if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate()) || msg.getOfficialMsgMate().equals("{}")) {
                vh.official_msg_content.setVisibility(View.GONE);
                vh.official_msg_content_linear.setVisibility(View.VISIBLE);
                processJSONMsgWithMetaIsNull(msg, vh.official_msg_content_linear);
            } else {
                vh.official_msg_content.setVisibility(View.GONE);
                vh.official_msg_content_linear.setVisibility(View.VISIBLE);
                processJSONMsgMeta(msg, vh.official_msg_content_linear);
            }
        }
        //官方消息标题
        if (GeneralUtils.isNotNullOrEmpty(msg.getTitle())) {
            vh.official_text_title_lin.setVisibility(View.VISIBLE);
            vh.official_text_title_more.setVisibility(View.GONE);
            vh.official_text_title_more.setTag(msg);
            // Only the JSON text type can show the "more" label, and only when isShowMore finds
            // more than one group or more than 8 items in a single group.
            if (officialType == OfficialMsgTypeEnum.OFFICIAL_MSG_JSON_TEXT.value()) {
                vh.official_text_title_more.setVisibility(View.VISIBLE);
                if (isShowMore(msg.getMessage())) {
                    //更多
                    setSpannableText("查看处理", vh.official_text_title_more);
                } else {
                    vh.official_text_title_more.setVisibility(View.GONE);
                }
            }
            vh.official_text_title.setText(msg.getTitle());
        } else {
            // Without a title, the read-more view is hidden as well, whatever the type branch set
            // earlier.
            vh.official_text_title_lin.setVisibility(View.GONE);
            vh.official_text_image_view.setVisibility(View.GONE);
        }
    }

    public void processMsgWithMetaIsNull(MessageInfo msg, LinearLayout linearLayout) {
        // Nothing is rendered unless the phone-link callback was supplied.
        if (null != mSpanPhoneLinkCallBack) {
            String[] differMsg;
            String msgContent = msg.getMessage();
            // Example: "A@tm@\r\nB" splits into "A" and "\r\nB". The loop strips one leading CRLF,
            // giving the rows "A" and "B". String.split also drops trailing empty pieces.
            if (msgContent.contains("@tm@")) {
                differMsg = msgContent.split("@tm@");
            } else {
                differMsg = new String[1];
                differMsg[0] = msgContent;
            }
            List<SpannableString> differOfficialMsgLable = new ArrayList<>();
            for (String itemMsg : differMsg) {
                if (itemMsg.startsWith("\r\n")) {
                    itemMsg = itemMsg.replaceFirst("\r\n", "");
                }
                differOfficialMsgLable.add(DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsgWithMetaIsNull(itemMsg, mSpanPhoneLinkCallBack));
            }
            if (GeneralUtils.isNotNull(differOfficialMsgLable)) {
                // With more than 8 pieces, the boolean passed to addOfficialMsgLable is true. Up
                // to 8 pieces pass false.
                if (differOfficialMsgLable.size() <= 8) {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, false, mSpanTextCallBack);
                } else {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, true, mSpanTextCallBack);
                }
            }
        }
    }

    public void processMsgMeta(MessageInfo msg, LinearLayout linearLayout) {

        if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate())) {
            return;
        }
        Map<String, String> linkInfo = new HashMap<>();
        // The meta is parsed twice: "linkDesc" holds a JSON string that is itself parsed as an
        // object. Only its non-empty values are copied into linkInfo.
        JSONObject jsonLable = JSONObject.parseObject(msg.getOfficialMsgMate());
        String linkLable = jsonLable.getString("linkDesc");
        JSONObject getLinkLable = JSONObject.parseObject(linkLable);
        for (String key : getLinkLable.keySet()) {
            String value = getLinkLable.getString(key);
            if (GeneralUtils.isNotNullOrEmpty(value)) {
                linkInfo.put(key, value);
            }
        }
        if (GeneralUtils.isNull(linkInfo)) {
            return;
        }
        // Unlike processMsgWithMetaIsNull, this path is gated on the span text callback, which
        // receives the link clicks together with the account id and server id.
        if (null != mSpanTextCallBack) {
            String[] differMsg;
            String msgContent = msg.getMessage();
            if (msgContent.contains("@tm@")) {
                differMsg = msgContent.split("@tm@");
            } else {
                differMsg = new String[1];
                differMsg[0] = msgContent;
            }
            List<SpannableString> differOfficialMsgLable = new ArrayList<>();
            for (String itemMsg : differMsg) {
                // Each piece gets its own copy of the link map, so whatever the callee does to a
                // map stays with that piece.
                HashMap<String, String> map = new HashMap<>();
                exchangeInfo(map, linkInfo);
                if (itemMsg.startsWith("\r\n")) {
                    itemMsg = itemMsg.replaceFirst("\r\n", "");
                }
                differOfficialMsgLable.add(DealTxtUtils.newInstans(mContext).differOfficialMsgLable(itemMsg, map, mSpanTextCallBack, msg.getOfficialAccountId(), msg.getSvrMsgId()));
            }
            if (GeneralUtils.isNotNull(differOfficialMsgLable)) {
                if (differOfficialMsgLable.size() <= 8) {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, false, mSpanTextCallBack);
                } else {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, true, mSpanTextCallBack);
                }
            }
        }
    }

    /**
     * Copies every entry of map1 into map, overwriting equal keys. A null or empty map1 leaves map
     * unchanged.
     */
    public void exchangeInfo(Map<String, String> map, Map<String, String> map1) {
        if (GeneralUtils.isNotNull(map1) && map1.size() > 0) {
            for (Map.Entry<String, String> entry : map1.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 显示官方图片，以图片文件id作为tag
     */
    public void showPushImage(final int position, MessageInfo msg, final ViewHolder vh) {
        // 占位图
        ViewGroup.LayoutParams params = vh.official_msg_image.getLayoutParams();
        //调整官方图片的高度
        params.width = screenWidth - DensityUtil.dip2px(44);
        params.height = (screenWidth * 9) / 16;
        // The background colour acts as a placeholder until the bitmap arrives or the load fails.
        vh.official_msg_image.setImageResource(R.color.app_common_bg_color);
        vh.official_msg_image.setLayoutParams(params);
        // Clearing the previous target cancels the load started for this row's earlier message. A
        // late result therefore cannot overwrite the image of the message now bound to the
        // recycled row.
        if (vh.pushImageTarget != null) {
            mGlideManager.clear(vh.pushImageTarget);
            vh.pushImageTarget = null;
        }

        String jsonImage = msg.getOfficialMsgMate();
        if (GeneralUtils.isNotNullOrEmpty(jsonImage)) {
            JSONObject jsonObject = JSONObject.parseObject(jsonImage);
            //存放推送的图片文件id
            final String fid = (String) jsonObject.get("coverImageId");
            if (GeneralUtils.isNotNullOrEmpty(fid)) {
                String pushImageUrl = APPConfiguration.getServerPicUrl(fid);
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate();
                vh.pushImageTarget = mGlideManager.asBitmap().load(pushImageUrl).apply(options).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // On success and on failure, the image view's tag is set to the file id,
                        // so a click handler reading the tag gets the id even when no bitmap
                        // loaded.
                        vh.official_msg_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        vh.official_msg_image.setImageBitmap(resource);
                        vh.official_msg_image.setTag(fid);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        vh.official_msg_image.setImageResource(R.color.app_common_bg_color);
                        vh.official_msg_image.setTag(fid);
                    }
                });
            }
        } else {
            vh.official_msg_image.setImageResource(R.color.app_common_bg_color);
        }
    }

    private void showTextMsg(int position, final MessageInfo msg, final ViewHolder vh) {
        int msgType = msg.getFromType().value();
        // Avatars are loaded before the bubble is chosen, using the same from-type value.
        showUserInfo(msgType, vh);
        // From-type 3 is a message sent by the user: the send bubble is shown with its delivery
        // status. From-type 2 is a received message.
        if (msgType == 3) {
            vh.recView.setVisibility(View.GONE);
            vh.sendView.setVisibility(View.VISIBLE);
            vh.pushInfo_ll.setVisibility(View.GONE);

            vh.sendText_ll.setVisibility(View.VISIBLE);

            vh.sendText_ll.setTag(msg);
            vh.sendText_mv.setOnClickListener(mClickListener);
            vh.sendText_ll.setOnLongClickListener(mLongClickListener);
            // A long press on the text is forwarded to its container. mLongClickListener then
            // always sees the tagged container view, and returning true stops the event from also
            // reaching the text view's own handling.
            vh.sendText_mv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vh.sendText_ll.performLongClick();
                    return true;
                }
            });

            if (null != mSpanPhoneLinkCallBack) {
                DealTxtUtils.newInstans(mContext).dealTextForContent(vh.sendText_mv, msg.getMessage(), mSpanPhoneLinkCallBack);
            }

            //消息发送状态
            checkSendStatus(msg, vh);

        } else if (msgType == 2) {
            vh.sendView.setVisibility(View.GONE);
            vh.recView.setVisibility(View.VISIBLE);
            vh.pushInfo_ll.setVisibility(View.GONE);
            vh.receiveText_mv.setOnClickListener(mClickListener);
            vh.receiveText_ll.setTag(msg);
            vh.receiveText_ll.setVisibility(View.VISIBLE);
            vh.receiveText_ll.setOnLongClickListener(mLongClickListener);

            // Received messages with meta other than empty or "{}" carry menu links, handled by
            // processMenuClickMsgMeta. Everything else becomes plain text with phone links.
            if (!GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate()) && !msg.getOfficialMsgMate().equals("{}")) {
                //带有菜单的消息
                processMenuClickMsgMeta(msg, vh);
            } else {
                //普通文本消息
                if (null != mSpanPhoneLinkCallBack) {
                    DealTxtUtils.newInstans(mContext).dealTextForContent(vh.receiveText_mv, msg.getMessage(), mSpanPhoneLinkCallBack);
                }
            }

            vh.receiveText_mv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vh.receiveText_ll.performLongClick();
                    return true;
                }
            });
        }

    }

    /**
     * 具有Menu菜单的官方信息显示处理
     */
    public void processMenuClickMsgMeta(MessageInfo msg, ViewHolder vh) {

        if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate())) {
            return;
        }
        Map<String, String> linkInfo = new HashMap<>();
        // Same two-level parse as processMsgMeta. Here the whole message text becomes one span set
        // in the receive TextView, with no "@tm@" splitting.
        JSONObject jsonLable = JSONObject.parseObject(msg.getOfficialMsgMate());
        String linkLable = jsonLable.getString("linkDesc");
        JSONObject getLinkLable = JSONObject.parseObject(linkLable);
        for (String key : getLinkLable.keySet()) {
            String value = getLinkLable.getString(key);
            if (GeneralUtils.isNotNullOrEmpty(value)) {
                linkInfo.put(key, value);
            }
        }
        if (GeneralUtils.isNull(linkInfo)) {
            return;
        }
        if (null != mSpanTextCallBack) {
            DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsgLable(vh.receiveText_mv, msg.getMessage(), linkInfo, mSpanTextCallBack, msg.getOfficialAccountId(), msg.getSvrMsgId());
        }

    }

    private int checkSendStatus(MessageInfo msg, ViewHolder vh) {
        int msgStat = msg.getSendStatus();

        // Status -1 shows the progress spinner. Status 0 shows the resend button, tagged with the
        // message so the shared click listener can resend it. Any other value hides both.
        vh.sendAction_ll.setVisibility(View.VISIBLE);
        if (-1 == msgStat) {
            // 正在发送
            vh.send_status_pb.setVisibility(View.VISIBLE);
            vh.resend_ibtn.setVisibility(View.GONE);
        } else if (0 == msgStat) {
            // 发送失败
            vh.send_status_pb.setVisibility(View.GONE);
            vh.resend_ibtn.setVisibility(View.VISIBLE);
            if (null != mClickListener) {
                vh.resend_ibtn.setTag(msg);
                vh.resend_ibtn.setOnClickListener(mClickListener);
            }
        } else {
            vh.send_status_pb.setVisibility(View.GONE);
            vh.resend_ibtn.setVisibility(View.GONE);
        }
        return msgStat;
    }

    @Override
    public void update(Observable o, Object arg) {
        // MsgListPos events carry history pages. They are dropped unless their chat id matches
        // this adapter's mChatId.
        if (arg instanceof MsgListPos) {
            MsgListPos msgListPos = (MsgListPos) arg;
            if (!mChatId.equals(msgListPos.getmChatId())) {
                logger.i(TAG + " Observable MsgListPos update return, mChatId not correct.");
                return;
            }
            // The refresh callback is told the load finished before the position is checked, so it
            // fires even for positions other than 0, which are otherwise ignored.
            mRefrshCallBack.refreshFinish();
            if (msgListPos.getPos() == 0) {
                logger.i(TAG + " Observable MsgListPos update , MsgListPos.POS_FIRST .");
                // A page of exactly 20 raw messages means more may exist. For example, 20 calls
                // nextRefresh(true), while 7 or an empty page calls nextRefresh(false). The count
                // is taken before splitting.
                int dataCount = msgListPos.getMsgList().size();
                if (dataCount > 0) {
                    if (dataCount == 20) {
                        mRefrshCallBack.nextRefresh(true);
                    } else {//小于20，表明没有更多消息了
                        mRefrshCallBack.nextRefresh(false);
                    }
                    //处理多条消息需要分割成单个消息
                    List<MessageInfo> tmpMsgInfoList = MessageUtils.checkMultipleOfficialMsgList(msgListPos.getMsgList());
                    addItemMsgListToFirst(tmpMsgInfoList);
                    Message msg = updateHandler.obtainMessage();
                    msg.what = HandlerMsg.WHAT_LV_SET_SELECTION;
                    // The scroll target is the number of entries after splitting, because that is
                    // how many rows were actually prepended.
                    msg.arg1 = tmpMsgInfoList.size();
                    updateHandler.sendMessage(msg);
                } else {
                    mRefrshCallBack.nextRefresh(false);
                }
            }
        } else if (arg instanceof ObserverMessage) {
            ObserverMessage message = (ObserverMessage) arg;
            if (!mChatId.equals(message.getmChatId())) {
                return;
            }
            MessageInfo msg;
            // Type 0 adds a new message, and the delayed WHAT_LV_KEEP_NORMAL message is what makes
            // it appear on screen. Type 1 is a delivery receipt that updates one visible row in
            // place. Other types are ignored.
            switch (message.getmType()) {
                case 0:
                    // 收到新消息
                    msg = message.getMsg();
                    logger.i("MessageListAdapter：" + msg.getMessage() + "msgid:" + msg.getSvrMsgId());
                    addMsg(msg);
                    updateHandler.sendEmptyMessageDelayed(HandlerMsg.WHAT_LV_KEEP_NORMAL, 500);
                    break;
                case 1:
                    // 消息回执
                    msg = message.getMsg();
                    logger.i("更新MessageListAdapter：" + msg.getMessage() + "msgid:" + msg.getSvrMsgId());
                    updateSingleView(msg, HandlerMsg.WHAT_UPDATE_MSG_STATUS);
                    break;
            }
        }
    }


    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructed the adapter. All ListView calls made through it happen on that thread.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMsg.WHAT_LV_SCROLL_TO_BOTTOM:
                    mListView.setSelection(mListView.getBottom());
                    break;
                case HandlerMsg.WHAT_LV_SET_SELECTION:
                    // 加载更多后定位到原来的位置
                    int index = msg.arg1;
                    mListView.setSelection(index + 1);
                    updateHandler.sendEmptyMessage(HandlerMsg.WHAT_LV_SCROOL);
                    break;
                case HandlerMsg.WHAT_LV_SCROOL:
                    mListView.smoothScrollBy(-20, 20);
                    break;
                case HandlerMsg.WHAT_LV_KEEP_NORMAL:
                    // The transcript mode is set to normal before refreshing. The list jumps only
                    // when the user was already at the end: isMoveToLast decides, then the list is
                    // selected again and scrolled once more after 1000 ms. Otherwise it only
                    // refreshes and keeps its position.
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    if (isMoveToLast()) {
                        notifyDataSetChanged();
                        mListView.setSelection(130);
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListView.getBottom());
                            }
                        }, 1000);
                    } else {
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected void updateSingleView(MessageInfo msg, int type) {
        if (mMsgList == null || mMsgList.isEmpty()) {
            return;
        }
        // getSendMessageIndex also copies the new status and text into the stored entry. Rows that
        // are off screen still show the update the next time getView binds them.
        int mIndex = getSendMessageIndex(msg);
        updateSingleViewByIndex(msg, mIndex, type);
    }

    private int getSendMessageIndex(MessageInfo msg) {
        if (msg == null) {
            return -1;
        }
        if (mMsgList == null || mMsgList.isEmpty()) {
            return -1;
        }
        // The first entry with the same server id wins. A null incoming message, an empty list or
        // no match returns -1, which updateSingleViewByIndex ignores.
        for (int i = 0; i < mMsgList.size(); i++) {
            MessageInfo msgItem = getItem(i);
            if (msgItem != null && msgItem.getSvrMsgId() != null) {
                String itemSerId = msgItem.getSvrMsgId();
                String msgSerId = msg.getSvrMsgId();
                if (msgItem != null && itemSerId.equals(msgSerId)) {
                    msgItem.setSendStatus(msg.getSendStatus());
                    msgItem.setMessage(msg.getMessage());
                    return i;
                }
            }
        }
        return -1;
    }

    //更新单个view
    protected void updateSingleViewByIndex(MessageInfo msg, int index,
                                           int type) {
        if (index < 0) {
            return;
        }
        //此处会因为下拉刷新-1
        int fitstIndex = mListView.getFirstVisiblePosition() - 1;
        int lastIndex = mListView.getLastVisiblePosition() - 1;
        int viewIndex = index - fitstIndex;
        if (viewIndex < 0 || index > lastIndex) {
            return;
        }
        View view = mListView.getChildAt(viewIndex);
        if (view == null) {
            return;
        }
        ViewHolder rvh = (ViewHolder) view.getTag();
        if (rvh == null) {
            return;
        }
        // Only the status update type rebinds, and only the body through processMsgData. The time
        // label of that row is left as it was.
        if (type == HandlerMsg.WHAT_UPDATE_MSG_STATUS) {
            processMsgData(index, msg, rvh);
        }
    }

    /**
     * 判断列表是否已滚动到最底部
     */
    public boolean isMoveToLast() {
        if (mMsgList == null || mMsgList.isEmpty()) {
            return false;
        }
        // Returns false for an empty list, a single message, or when only one row is visible.
        if (getCount() == 1) {
            return false;
        }
        int fitstIndex = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getLastVisiblePosition();
        if (fitstIndex == lastIndex) {
            return false;
        }
        // Accepts a last visible position of count - 1, count or count + 1, which tolerates extra
        // non-adapter rows around the data. Example: with 30 messages, a last visible position of
        // 29, 30 or 31 counts as the bottom.
        return lastIndex == this.getCount() - 1 || lastIndex == this.getCount() + 1 || lastIndex == this.getCount();
    }

    private void findView(View view, ViewHolder holder) {
        holder.msgTime_tv = (TextView) view.findViewById(R.id.official_chat_item_time_tv);
        holder.msgParent_ll = (LinearLayout) view.findViewById(R.id.official_chat_content_parent_rl);
        holder.sysNotice_tv = (TextView) view.findViewById(R.id.official_chat_item_system_info);

        // push msg view
        holder.pushInfo_ll = view.findViewById(R.id.official_chat_item_push_info);
        holder.lin_push_official = (LinearLayout) holder.pushInfo_ll.findViewById(R.id.lin_push_official);
        holder.official_text_title = (TextView) holder.pushInfo_ll.findViewById(R.id.official_text_title);
        holder.official_text_title_lin = (LinearLayout) holder.pushInfo_ll.findViewById(R.id.official_text_title_lin);
        holder.official_text_title_more = (TextView) holder.pushInfo_ll.findViewById(R.id.official_text_title_more);
        holder.official_msg_content = (TextView) holder.pushInfo_ll.findViewById(R.id.official_msg_content);
        holder.official_msg_content_linear = (LinearLayout) holder.pushInfo_ll.findViewById(R.id.official_msg_content_lin);
        holder.official_text_link = (TextView) holder.pushInfo_ll.findViewById(R.id.official_text_link);
        holder.official_text_image_view = holder.pushInfo_ll.findViewById(R.id.official_text_image_view);
        holder.official_msg_image = (ImageView) holder.pushInfo_ll.findViewById(R.id.official_msg_image);
        holder.official_text_link_ll = (LinearLayout) holder.pushInfo_ll.findViewById(R.id.official_text_link_ll);
        holder.official_under_line = holder.pushInfo_ll.findViewById(R.id.official_under_line);

        // receive msg view
        holder.recView = view.findViewById(R.id.official_chat_receive_view);
        holder.receiveHead_riv = (RoundedImageView) holder.recView.findViewById(R.id.official_receiver_head_iv);
        holder.receive_name_tv = (TextView) holder.recView.findViewById(R.id.official_receive_name_tv);
        holder.receiveText_ll = (LinearLayout) holder.recView.findViewById(R.id.official_receive_text_ll);
        holder.receiveText_mv = (TextView) holder.recView.findViewById(R.id.official_receive_content_tv);

        // send msg view
        holder.sendView = view.findViewById(R.id.official_chat_send_view);
        holder.sendHead_riv = (RoundedImageView) holder.sendView.findViewById(R.id.official_sender_head_iv);
        holder.sendText_ll = (LinearLayout) holder.sendView.findViewById(R.id.official_send_text_ll);
        holder.sendText_mv = (TextView) holder.sendView.findViewById(R.id.official_send_content_tv);
        holder.sendAction_ll = (LinearLayout) holder.sendView.findViewById(R.id.official_send_text_action_status_ll);
        holder.resend_ibtn = (ImageButton) holder.sendView.findViewById(R.id.official_send_text_state_ibtn);
        holder.send_status_pb = (ProgressBar) holder.sendView.findViewById(R.id.official_sending_text_state_bar);
        // Storing the holder as the tag is what lets getView and updateSingleViewByIndex read it
        // back from a recycled or visible row.
        view.setTag(holder);
    }


    public class ViewHolder {
        TextView msgTime_tv;            //消息时间

        TextView sysNotice_tv;      //系统提示信息

        LinearLayout msgParent_ll;  //消息条目父容器

        // push msg view , body
        View pushInfo_ll;           //官方消息整个item视图

        TextView official_text_title;           //官方消息标题
        LinearLayout official_text_title_lin;   //官方消息标题容器
        TextView official_text_title_more;      //官方消息标题更多
        TextView official_msg_content;          //官方消息内容，含有超链接消息
        LinearLayout official_msg_content_linear;   // 官方消息内容，不含超链接消息
        TextView official_text_link;
        View official_text_image_view;          //官方消息阅读全文

        ImageView official_msg_image;           //官方消息图片
        /**
         * Holds the pending cover image request for this row, so that showPushImage can cancel it
         * when the row is bound to another message.
         */
        SimpleTarget<Bitmap> pushImageTarget;
        LinearLayout official_text_link_ll;     //官方消息阅读全文容器(用于控制显示隐藏)
        LinearLayout lin_push_official;         //官方消息 点击跳转的分割线以上布局容器
        View official_under_line;

        // reveive msg view
        View recView;                           //接收消息整个视图
        RoundedImageView receiveHead_riv;      //接收消息头像
        TextView receive_name_tv;             //接收消息接收者姓名
        LinearLayout receiveText_ll;          //接收消息整个容器
        TextView receiveText_mv;              //接收消息存放内容

        // send msg view
        View sendView;                          // 整个发送视图
        RoundedImageView sendHead_riv;         //发送消息头像
        LinearLayout sendText_ll;             //发送消息整个容器
        TextView sendText_mv;                 //发送消息存放内容

        LinearLayout sendAction_ll;           //发送状态容器
        ImageButton resend_ibtn;              //需要从新发送
        ProgressBar send_status_pb;           //正在发送
    }

    public void processJSONMsgWithMetaIsNull(MessageInfo msg, LinearLayout linearLayout) {
        if (null != mSpanPhoneLinkCallBack) {
            String[] differMsg;
            // A null result means the JSON could not be parsed. The method then returns without
            // adding any rows, and null pieces are skipped one by one.
            differMsg = getDifferOfficialItemMsg(msg.getMessage());
            List<SpannableString> differOfficialMsgLable = new ArrayList<>();
            if (differMsg == null) {
                return;
            }
            for (String itemMsg : differMsg) {
                if (itemMsg != null) {
                    if (itemMsg.startsWith("\r\n")) {
                        itemMsg = itemMsg.replaceFirst("\r\n", "");
                    }
                    differOfficialMsgLable.add(DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsgWithMetaIsNull(itemMsg, mSpanPhoneLinkCallBack));
                }
            }
            if (GeneralUtils.isNotNull(differOfficialMsgLable)) {
                if (differOfficialMsgLable.size() <= 8) {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, false, mSpanTextCallBack);
                } else {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, true, mSpanTextCallBack);
                }
            }
        }
    }

    /**
     * Same link map building as processMsgMeta, but the pieces come from getDifferOfficialItemMsg.
     * A JSON array of groups therefore becomes one row per item or one summary row per group.
     */
    public void processJSONMsgMeta(MessageInfo msg, LinearLayout linearLayout) {

        if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate())) {
            return;
        }
        Map<String, String> linkInfo = new HashMap<>();
        JSONObject jsonLable = JSONObject.parseObject(msg.getOfficialMsgMate());
        String linkLable = jsonLable.getString("linkDesc");
        JSONObject getLinkLable = JSONObject.parseObject(linkLable);
        for (String key : getLinkLable.keySet()) {
            String value = getLinkLable.getString(key);
            if (GeneralUtils.isNotNullOrEmpty(value)) {
                linkInfo.put(key, value);
            }
        }
        if (GeneralUtils.isNull(linkInfo)) {
            return;
        }
        if (null != mSpanTextCallBack) {
            String[] differMsg;
            differMsg = getDifferOfficialItemMsg(msg.getMessage());
            if (differMsg == null) {
                return;
            }
            List<SpannableString> differOfficialMsgLable = new ArrayList<>();
            for (String itemMsg : differMsg) {
                if (itemMsg != null) {
                    HashMap<String, String> map = new HashMap<>();
                    exchangeInfo(map, linkInfo);
                    if (itemMsg.startsWith("\r\n")) {
                        itemMsg = itemMsg.replaceFirst("\r\n", "");
                    }
                    differOfficialMsgLable.add(DealTxtUtils.newInstans(mContext).differOfficialMsgLable(itemMsg, map, mSpanTextCallBack, msg.getOfficialAccountId(), msg.getSvrMsgId()));
                }
            }
            if (GeneralUtils.isNotNull(differOfficialMsgLable)) {
                if (differOfficialMsgLable.size() <= 8) {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, false, mSpanTextCallBack);
                } else {
                    DealTxtUtils.newInstans(mContext).addOfficialMsgLable(mContext, linearLayout, differOfficialMsgLable, true, mSpanTextCallBack);
                }
            }
        }
    }

    public boolean isShowMore(String originData) {
        try {
            // The message text is read as a JSON array of AgencyItemMsg groups. Any parse or cast
            // error is caught and yields false, so a message that is not a JSON array never shows
            // the "more" label.
            JSONArray jsonArray = JSONArray.parseArray(originData);
            if (GeneralUtils.isNotNull(jsonArray) && jsonArray.size() > 0) {
                List<AgencyItemMsg> jsonTxtMsg = new ArrayList<>();
                for (Object msg : jsonArray) {
                    AgencyItemMsg agencyItemMsg = JSONObject.toJavaObject((JSONObject) msg, AgencyItemMsg.class);
                    if (agencyItemMsg != null) {
                        jsonTxtMsg.add(agencyItemMsg);
                    }
                }
                // One group with fewer than 8 items gives false and more than 8 gives true.
                // Exactly 8 falls through to the final false. Two or more groups always give true.
                // For example, 9 items in one group returns true.
                if (jsonTxtMsg.size() == 1) {
                    AgencyItemMsg agencyMsgItem = jsonTxtMsg.get(0);
                    if (GeneralUtils.isNotNull(agencyMsgItem) && agencyMsgItem.getItems().size() < 8) {
                        return false;
                    } else if (!GeneralUtils.isNotNull(agencyMsgItem)) {
                        return false;
                    } else if (agencyMsgItem.getItems().size() > 8) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when parsing throws. When the parse yields null or an empty array, the whole
     * text becomes a single piece.
     */
    private String[] getDifferOfficialItemMsg(String msgcontent) {
        String[] differMsg = null;
        try {
            JSONArray jsonArray = JSONArray.parseArray(msgcontent);
            if (GeneralUtils.isNotNull(jsonArray) && jsonArray.size() > 0) {
                List<AgencyItemMsg> jsonTxtMsg = new ArrayList<>();
                for (Object msg : jsonArray) {
                    AgencyItemMsg agencyItemMsg = JSONObject.toJavaObject((JSONObject) msg, AgencyItemMsg.class);
                    if (agencyItemMsg != null) {
                        jsonTxtMsg.add(agencyItemMsg);
                    }
                }
                // One group of up to 8 items gives one piece per child message. Larger single
                // groups, and any case with several groups, are collapsed into per-group summaries
                // by msgItemGroupName. That matches isShowMore's threshold of 8.
                if (jsonTxtMsg.size() == 1) {
                    AgencyItemMsg agencyMsgItem = jsonTxtMsg.get(0);
                    if (GeneralUtils.isNotNull(agencyMsgItem) && agencyMsgItem.getItems().size() <= 8) {
                        List<String> tmDifferMsgList = new ArrayList<>();
                        for (AgencyChildItemMsg childItem : agencyMsgItem.getItems()) {
                            tmDifferMsgList.add(childItem.getMsg());
                        }
                        differMsg = tmDifferMsgList.toArray(new String[tmDifferMsgList.size()]);
                    } else if (GeneralUtils.isNotNull(agencyMsgItem) && agencyMsgItem.getItems().size() > 8) {
                        differMsg = msgItemGroupName(jsonTxtMsg);
                    }
                } else {
                    differMsg = msgItemGroupName(jsonTxtMsg);
                }
            } else {
                differMsg = new String[1];
                differMsg[0] = msgcontent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return differMsg;
    }

    public String[] msgItemGroupName(List<AgencyItemMsg> jsonTxtMsg) {
        List<String> tmDifferMsgList = new ArrayList<>();
        for (AgencyItemMsg itemMsg : jsonTxtMsg) {
            // Groups with null or empty items are skipped. A group with one item contributes that
            // item's message. Larger groups become a count prefix plus the group identity; for
            // example, 3 items with identity X gives "(3条) X".
            if (GeneralUtils.isNotNull(itemMsg.getItems()) && itemMsg.getItems().size() > 0) {
                if (itemMsg.getItems().size() == 1) {
                    tmDifferMsgList.add(itemMsg.getItems().get(0).getMsg());
                } else {
                    String tmShowMsg = "(" + itemMsg.getItems().size() + "条) " + itemMsg.getGroupIdentity();
                    tmDifferMsgList.add(tmShowMsg);
                }
            }
        }
        return tmDifferMsgList.toArray(new String[tmDifferMsgList.size()]);
    }

    public void setSpannableText(String lable, TextView textView) {
        // The message is read from the TextView's tag when the span is built, so the caller must
        // set the tag first. A missing tag makes the click do nothing except the tracking call.
        final MessageInfo messageInfo = (MessageInfo) textView.getTag();
        SpannableString spannableString = new SpannableString(lable);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (GeneralUtils.isNotNull(messageInfo)) {
                    // Opens OfficialMyAgentActivity with the message's server id and official
                    // account id as extras, under the keys that activity reads.
                    Intent intent = new Intent(mContext, OfficialMyAgentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("official_msg_id", messageInfo.getSvrMsgId());
                    bundle.putString("official_chat_id_key", messageInfo.getOfficialAccountId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
                // Reports the click to the SensorsData auto-tracking helper, whether or not an
                // activity was started.
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the label in a fixed opaque blue with no underline, unlike the default
                // link style.
                super.updateDrawState(ds);
                ds.setColor(Color.argb(0xff, 0x43, 0x87, 0xc6));
                ds.setUnderlineText(false);
            }
        }, 0, lable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight removes the default press colour behind the span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }

    /**
     * The text goes through dealWithOfficalMsg before links are applied. Link and media rows call
     * this inside try and show the raw text on a parse error.
     */
    public void processJSONMsgMeta(MessageInfo msg, TextView textView) {

        if (GeneralUtils.isNullOrEmpty(msg.getOfficialMsgMate())) {
            return;
        }
        // Unlike the LinearLayout overloads, the whole text is used as one block with no "@tm@" or
        // group splitting. Parse exceptions are not caught here.
        String content = DealTxtUtils.newInstans(mContext).dealWithOfficalMsg(msg.getMessage());
        Map<String, String> linkInfo = new HashMap<>();
        JSONObject jsonLable = JSONObject.parseObject(msg.getOfficialMsgMate());
        String linkLable = jsonLable.getString("linkDesc");
        JSONObject getLinkLable = JSONObject.parseObject(linkLable);
        for (String key : getLinkLable.keySet()) {
            String value = getLinkLable.getString(key);
            if (GeneralUtils.isNotNullOrEmpty(value)) {
                linkInfo.put(key, value);
            }
        }
        if (GeneralUtils.isNull(linkInfo)) {
            return;
        }
        if (null != mSpanTextCallBack) {
            DealTxtUtils.newInstans(mContext).getClickableSpanForOfficialMsgLable(textView, content, linkInfo, mSpanTextCallBack, msg.getOfficialAccountId(), msg.getSvrMsgId());
        }
    }

    /**
     * Orders by ascending timestamp. If either argument is null, the pair compares as equal.
     * Collections.sort is stable, so entries with equal timestamps keep their insertion order,
     * such as pieces of one split message.
     */
    public class MessageVMComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 != null && o2 != null) {
                MessageInfo m1 = (MessageInfo) o1;
                MessageInfo m2 = (MessageInfo) o2;
                return Long.compare(m1.getTimestamp(), m2.getTimestamp());
            } else {
                return 0;
            }
        }
    }
}
