/*
 * Displays one conversation's messages in a ListView. An in-memory list of MessageInfo, kept in
 * timestamp order by MessageVMComparator, backs a single row layout whose send half and receive
 * half each hold one bubble per message kind; processMsgData picks the kind, and the show methods
 * hide the sibling bubbles of a recycled row. Messages enter through setData,
 * addItemMsgListToFirst and addMsg, or through update, which the DataWatcher observable calls and
 * which hands new messages to updateHandler with a delay. Sender names and avatars come from
 * mChatUserMap, which initChatUserInfo fills and showUserInfo extends lazily from the local friend
 * and group stores. Targeted refreshes find a message by server id or file id and rebind only its
 * visible row through updateSingleViewByIndex, while the chat type given to the constructor
 * switches which stores, ids and empty-view handling are used.
 */
package com.talvino.inner.biz.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.library_video_processor.util.LogUtil;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.Pb2DbBean;
import com.zennoza.tm.tminner.android.pojo.message.MTMessageType;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.message.MutilMediaType;
import com.zennoza.tm.tminner.android.pojo.sdkbean.friend.FriendModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.ExceptionHandler;
import com.zennoza.tm.tminner.util.HMException;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.zennoza.tm.tminner.util.SDKContants;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.BaseActivity;
import com.talvino.inner.activity.chat.ChatListActivity;
import com.talvino.inner.activity.chat.impl.LoadImageCallback;
import com.talvino.inner.activity.chat.impl.MsgReEditCallBack;
import com.talvino.inner.activity.chat.impl.RefreshResultCallBack;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.glide.GlideOptions;
import com.talvino.inner.testben.AudioBean;
import com.talvino.inner.testben.ChatUserInfoBean;
import com.talvino.inner.testben.LoadOriginalMsg;
import com.talvino.inner.testben.MsgListPos;
import com.talvino.inner.testben.ObserverMessage;
import com.talvino.inner.testben.UpdateMsgViewBean;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DealTxtUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.GlideCircleTransform;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ImageUtil;
import com.talvino.inner.util.ShowNameUtils;
import com.talvino.inner.util.TimeHelper;
import com.talvino.inner.util.TimeUtil;
import com.talvino.inner.util.Utils;
import com.talvino.inner.util.media.AudioUtils;
import com.talvino.inner.util.media.MyMediaPlayer;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.util.media.impl.AudioDownloadCallBack;
import com.talvino.inner.util.message.ImageMessageUtil;
import com.talvino.inner.util.message.MessageInfoUtil;
import com.talvino.inner.util.message.VideoMessageUtil;
import com.talvino.inner.view.CustomLinearLayout;
import com.talvino.inner.view.OmitTextView;
import com.talvino.inner.view.RingProgressBar;
import com.talvino.inner.view.RoundcornerTransform;
import com.talvino.inner.view.chatView.MImageView;
import com.talvino.inner.view.conversion.EmptyDataView;
import com.talvino.tm_mid_transform_lib.util.ModelUtils;
import com.talvino.tm_mid_transform_lib.viewmodel.friend.FriendInfoVM;
import com.makeramen.roundedimageview.RoundedImageView;

import greendao.gen.Account;
import greendao.gen.GroupMessageDB;
import greendao.gen.GroupUser;
import greendao.gen.PersonMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息列表适配器
 *
 */
public class MessageListAdapter extends BaseAdapter implements Observer {
    public boolean isMoveBottom = false;
    private static final String TAG = MessageListAdapter.class.getSimpleName();
    protected L l = new L(getClass().getSimpleName());
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * 消息列表
     */
    public List<MessageInfo> mMsgList;

    /**
     * 单击监听
     */
    private View.OnClickListener mClickListener;

    /**
     * 长击监听
     */
    private View.OnLongClickListener mLongClickListener;

    /**
     * Glide manager supplied by the caller. Avatar and link-preview loads go through it, while
     * picture, video and file previews call Glide.with on the target view instead.
     */
    protected RequestManager mGlideManager;

    /**
     * ListView this adapter feeds. Its visible range drives updateSingleViewByIndex, isMoveToLast
     * and displayPic, and it is hidden in favour of mdataView when a type 4 chat has no messages.
     */
    private ListView mListView;

    private EmptyDataView mdataView;

    /**
     * Narrowest voice bubble width in pixels, 65dp converted in the constructor;
     * setAudioViewByDuration grows bubbles from this value.
     */
    private int mAudioViewMinLength = 0;

    /**
     * Widest voice bubble width in pixels: the screen width minus 185dp. setAudioViewByDuration
     * splits the gap between this and the minimum into six equal steps.
     */
    private int mAudioViewMaxLength = 0;

    /**
     * Shared executor from NativeExecutorService.getInstance; showVoiceMsg asks it to prepare each
     * voice message and gets the result back through AudioDownloadCallBack.
     */
    private NativeExecutorService mExecutorService;

    /**
     * Chat type chosen by the caller. Type 0 resolves names through the friend store and hides
     * sender names; type 1 uses record ids and the group message store; type 4 shows device
     * avatars and toggles the empty view; every type other than 0 and 4 loads group members in
     * initChatUserInfo.
     */
    private int mChatType = 0;

    /**
     * Id of the signed-in user. isSendMsg compares it with each message's sender to choose the
     * side, and getDonwLoadStatus and processMergeUserName pass it to the local stores.
     */
    private String mCurUserId = "";

    /**
     * Id of the conversation shown. update drops ObserverMessage and MsgListPos events whose chat
     * id differs, and the group and file lookups are keyed by it.
     */
    private String mChatId = "";

    /**
     * Gets refreshFinish for every MsgListPos event of this chat, then nextRefresh telling whether
     * another older page may exist.
     */
    private RefreshResultCallBack mRefrshCallBack;

    private MessageVMComparator msgComparator;

    /**
     * Server message ids picked while merge mode is on; processMergeStatus shows the chosen icon
     * for rows whose id is listed here.
     */
    private List<String> posSelect = new ArrayList<>();
    private SpanPhoneLinkCallBack mSpanPhoneLinkCallBack;//处理链接的点击
    private MsgReEditCallBack msgReEditCallBack;
    /**
     * Set once a stranger-detail request has gone out from initChatUserInfo. On a later call for a
     * partner who is in the friend store but not a confirmed friend, the flag makes the code cache
     * the stored details instead of requesting them again.
     */
    private boolean isQuery = false;

    /**
     * Values may be null: showUserInfo stores null for an unresolved stranger, so
     * refreshUserInfo's containsKey check still accepts details for that id when they arrive.
     */
    private HashMap<String, ChatUserInfoBean> mChatUserMap = new HashMap<>();//存储聊天对象信息，key 用户userId:value 用户头像和名称。
    /**
     * When false, displayPic downloads only rows near the visible range; it is written through
     * setNotRefreshKeyBoardVisiable.
     */
    private Boolean isKeyBoardVisible = false;
    /**
     * True from construction until the first setNotRefreshKeyBoardVisiable call, which clears it
     * instead of recording the keyboard state.
     */
    public Boolean isFirstAdapter = false;
    /**
     * Merge-forward selection mode; when true, processMergeStatus shows check icons and routes row
     * clicks to mClickListener.
     */
    private boolean showMergeFlag = false;

    /**
     * 初始化必要变量。
     */
    public MessageListAdapter(Context context, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener,
                              RequestManager manager,
                              ListView listView,
                              int chatType,
                              String curUserId,
                              String chatId,
                              RefreshResultCallBack refrshCallBack,
                              SpanPhoneLinkCallBack spanPhoneLinkCallBack,
                              EmptyDataView emptyDataView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMsgList = new ArrayList<>();
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mGlideManager = manager;
        mListView = listView;
        mdataView = emptyDataView;
        mChatType = chatType;
        mCurUserId = curUserId;
        mChatId = chatId;
        mExecutorService = NativeExecutorService.getInstance();
        mRefrshCallBack = refrshCallBack;
        mAudioViewMinLength = DensityUtil.dip2px(mContext, 65f);
        // The context must be a BaseActivity because of this cast; any other Context type throws
        // ClassCastException while the adapter is being built. Example: a 1080px-wide screen at 3x
        // density, where 185dp is 555px, gives a maximum of 525px.
        mAudioViewMaxLength = DensityUtil.getXScreenpx((BaseActivity) mContext) - DensityUtil.dip2px(mContext, 185f);
        // Pixel size for 140dp, handed to GlideUtil in displayPic as both target width and target
        // height.
        _140dp = DensityUtil.dip2px(140f);
        //set data observer
        DataWatcher.getInstance().addObserver(this);
        // The adapter registered itself with DataWatcher just above, so it receives update calls
        // from construction until removeObserver runs.
        msgComparator = new MessageVMComparator();
        mSpanPhoneLinkCallBack = spanPhoneLinkCallBack;
        // Marks the adapter as fresh so that the first setNotRefreshKeyBoardVisiable call is
        // absorbed rather than recorded.
        isFirstAdapter = true;

    }


    /**
     * Detaches from DataWatcher. The observable keeps a reference to this adapter until this runs,
     * so the owner should call it when the chat screen goes away and call addObserver to resume.
     */
    public void removeObserver() {
        DataWatcher.getInstance().deleteObserver(this);
    }

    public void addObserver() {
        DataWatcher.getInstance().addObserver(this);

    }

    /**
     * 设置数据
     *
     * @param messages 消息列表
     */
    public int setData(List<MessageInfo> messages) {

        // Replaces the whole list. Returns the row count after
        // MessageUtils.checkMultipleMessageList has processed the input, which is the size kept in
        // mMsgList and not necessarily the size of messages; it is 0 when nothing was loaded.
        int msgCount = 0;
        // For types other than 4 the list is cleared and the adapter notified even when messages
        // is null or empty, leaving an empty list on screen; type 4 instead switches to the empty
        // view in the last branch.
        if (mChatType != 4) {
            mMsgList.clear();

            if (messages != null && !messages.isEmpty()) {
                mMsgList.addAll(MessageUtils.checkMultipleMessageList(messages));
                msgCount = mMsgList.size();

            }
            // Collections.sort is stable, so messages with equal timestamps keep the order the
            // utility returned.
            Collections.sort(mMsgList, msgComparator);
            notifyDataSetChanged();
            mListView.setSelection(130);
        } else if(GeneralUtils.isNotNull(messages) && messages.size() >0) {

            // A type 4 chat with data brings back the list that an earlier empty load may have
            // hidden, and hides the empty view after the refresh.
            mListView.setVisibility(View.VISIBLE);
            mMsgList.clear();

            if (messages != null && !messages.isEmpty()) {
                mMsgList.addAll(MessageUtils.checkMultipleMessageList(messages));
                msgCount = mMsgList.size();

            }
            Collections.sort(mMsgList, msgComparator);
            notifyDataSetChanged();
            mListView.setSelection(130);
            mdataView.setVisibility(View.GONE);
        }else {
            //无数据
            mListView.setSelection(130);
            // Type 4 with no messages: the list is hidden and mdataView shows the no-messages
            // text, while mMsgList keeps its current contents.
            mListView.setVisibility(View.GONE);
            mdataView.setVisibility(View.VISIBLE);
            mdataView.setEmptyDataText(mContext.getString(R.string.no_chat_msg));

        }
        return msgCount;

    }

    /**
     * 获取消息列表
     */
    public List<MessageInfo> getmMsgList() {
        return mMsgList;
    }

    /**
     * 添加消息到消息列表最后
     *
     * @param messageInfo 消息
     */
    public void addMsg(MessageInfo messageInfo) {
        // Inserts one incoming message without notifying the ListView; the caller, updateHandler,
        // calls notifyDataSetChanged afterwards. The list is shown and the empty view hidden
        // first, even when messageInfo is null.
        mListView.setVisibility(View.VISIBLE);
        mdataView.setVisibility(View.GONE);
        if (messageInfo != null) {
            int msgTypeValue = messageInfo.getMsgType().value();
            // Error-meta messages are never stored, in line with showMsgTime and processMsgData,
            // which also skip them.
            if (messageInfo != null && msgTypeValue == MTMessageType.ERROR_META_MESSAGE.value()) {
                return;
            }
            // Duplicate guard by server id: a message whose id is already in the list is logged
            // and dropped. Entries with a null id never match, so messages without a server id are
            // appended every time.
            if (mMsgList != null && !mMsgList.isEmpty()) {
                for (int i = 0; i < mMsgList.size(); i++) {
                    if (mMsgList.get(i).getSvrMsgId() != null && mMsgList.get(i).getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                        l.i("收到的消息重复了;msg:" + messageInfo.getMessage() + "time:" + messageInfo.getTimestamp());
                        return;
                    }
                }
            }
            // The utility may turn one message into several rows; all of them are appended and the
            // list re-sorted by timestamp, so an older message lands in its time slot rather than
            // at the end.
            mMsgList.addAll(MessageUtils.checkMultipleMessage(messageInfo));
            Collections.sort(mMsgList, msgComparator);

        }

    }

    /**
     * 判断消息是否已存在。
     */
    public boolean msgIsExitsList(MessageInfo messageInfo) {
        // Linear search by server id, using the same rule as addMsg; messageInfo must be non-null
        // whenever the list has entries. A probe with a null id never matches, so the answer is
        // then false.
        if (mMsgList != null && !mMsgList.isEmpty()) {
            for (int i = 0; i < mMsgList.size(); i++) {
                if (mMsgList.get(i).getSvrMsgId() != null && mMsgList.get(i).getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * 删除某条信息。
     */
    public void removeMsg(MessageInfo messageInfo) {
        // Removes every entry that shares the server id, not just the first. Stepping i back after
        // a removal rechecks the element that moved into slot i: for ids [a, b, b, c], removing b
        // at 1 moves the second b to 1, i goes to 0 and then 1, and that b is removed too, leaving
        // [a, c]. The adapter is notified even when nothing matched.
        if (messageInfo != null) {
            for (int i = 0; i < mMsgList.size(); i++) {
                if (mMsgList.get(i).getSvrMsgId() != null && mMsgList.get(i).getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                    mMsgList.remove(i);
                    i--;
                }
            }
            notifyDataSetChanged();

        }
    }

    /**
     * 添加消息列表到消息列表最前面，保留原有消息缓存。
     *
     * @param messageInfos 要插入消息列表
     */
    public void addItemMsgListToFirst(List<MessageInfo> messageInfos) {
        // Prepends an older page. Only the batch's first message is checked against the list, so a
        // batch already inserted once is skipped as a whole. The batch is not sorted into place,
        // and the caller must call notifyDataSetChanged.
        if (messageInfos != null && !messageInfos.isEmpty()) {
            //防止多个地方调用 addItemMsgListToFirst 将同一批次数据插入。
            if (msgIsExitsList(messageInfos.get(0))) {
                l.i(TAG + " Observable MsgListPos update , addItemMsgListToFirst .");
                return;
            }
            mMsgList.addAll(0, messageInfos);
        }
        // For type 4 the list and empty-view swap runs even when the batch was null or empty, but
        // not when the duplicate check returned early.
        if (mChatType == 4) {
            mListView.setSelection(130);
            if (mMsgList != null && !mMsgList.isEmpty()) {
                mdataView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
                mdataView.setVisibility(View.VISIBLE);
                mdataView.setEmptyDataText(mContext.getString(R.string.no_chat_msg));

            }
        }
    }

    /**
     * Appends without de-duplication or sorting, so the caller must pass messages newer than the
     * current last row; the adapter is notified only for a non-empty batch.
     */
    public void addItemMsgListToLast(List<MessageInfo> messageInfos) {
        if (messageInfos != null && !messageInfos.isEmpty()) {
            mMsgList.addAll(messageInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置音频已经播放
     *
     * @param audioMessagePosition 音频消息Position
     */
    public void setAudioPlayedByPosition(int audioMessagePosition) {
        //update data
        MessageInfo messageInfo = getItem(audioMessagePosition);
        // Marks the model first so that a later rebind shows the message as played, then hides the
        // unread label if the row is visible. getItem throws IndexOutOfBoundsException for a
        // position outside the list.
        messageInfo.setMediaPlayed(true);
        //update view
        updateSingleViewByIndex(messageInfo, audioMessagePosition, HandlerMsg.WHAT_UPDATE_AUDIO_PLAYED);
    }

    /**
     * Rebuilds mChatUserMap from local data. Type 0 adds the partner when the friend store lists
     * them as a friend and otherwise asks ChatUtils for stranger details; the other types except 4
     * load group members, or request them when none are stored. The signed-in account is added at
     * the end whichever branch ran.
     */
    public void initChatUserInfo() {
        mChatUserMap.clear();
        if (mChatType == 0) {
            //先查找数据库。
            FriendModel fm = MTCoreData.getDefault().getFriendModelByfid(mChatId);
            // With no friend record at all, stranger details are requested and arrive
            // asynchronously, so the partner is not put in the map here.
            if (fm == null || fm.getFriend() == null) {
                //没好友直接请求接口。
                isQuery = true;
                ChatUtils.getStrangeFriendDetail(mChatId);
            } else {
                //有好友需要判断是否陌生人好友。
                FriendInfoVM friendVM = ModelUtils.transModleToFriendVM(fm);

                // A stored record that is not a confirmed friend is requested once; while isQuery
                // stays true, later calls cache the stored record as the partner entry instead.
                if (!MTCoreData.getDefault().getIsFriend(DataWatcher.getInstance().getUserId(), mChatId) && !isQuery) {
                    //是陌生人好友，请求接口。
                    isQuery = true;
                    ChatUtils.getStrangeFriendDetail(mChatId);
                } else {
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(friendVM);
                    mChatUserMap.put(chatUserInfoBean.getChatUserId(), chatUserInfoBean);
                }
            }

        } else if (mChatType != 4) {
            // Each group member becomes one map entry keyed by its chat user id; a later member
            // with the same id overwrites the earlier one.
            List<GroupUser> groupUser = MTCoreData.getDefault().getGroupUserById(mChatId);
            if (groupUser == null || groupUser.isEmpty()) {
                //本地没有群成员时请求接口。
                ChatUtils.getGroupUser(mChatId);

            } else {
                for (GroupUser groupUser1 : groupUser) {
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(groupUser1);
                    mChatUserMap.put(chatUserInfoBean.getChatUserId(), chatUserInfoBean);
                }
            }

        }
        Account myAccount;
        // Resolves the own account. If getSelfInfo returns null, an HMException is thrown and
        // caught right away only to get a stack trace for printing and for ExceptionHandler, and
        // myAccount stays null. If the lookup itself throws, getCurrentAccount is used instead.
        try {
            myAccount = null;
            if (!GeneralUtils.isNull(MTCoreData.getDefault().getSelfInfo())) {
                myAccount = MTCoreData.getDefault().getSelfInfo().getAccount();
            } else {
                try {
                    throw new HMException();
                } catch (HMException e) {
                    e.printStackTrace();
                    ExceptionHandler.dealWithChatlistByDataEmpty(e);
                }
            }
        } catch (Exception e) {
            myAccount = MTCoreData.getDefault().getCurrentAccount();
        }


        // Own entry keyed by the account's chat user id, so rows for sent messages find their
        // avatar in the map.
        ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(myAccount);
        mChatUserMap.put(chatUserInfoBean.getChatUserId(), chatUserInfoBean);
    }

    /**
     * 更新用户信息。
     */
    public void refreshUserInfo(ChatUserInfoBean chatUserInfoBean) {
        // Only ids already present in the map are replaced, including ids stored with a null value
        // by showUserInfo; unknown ids are ignored. The whole list is redrawn so every row from
        // that user picks up the new name and avatar.
        if (mChatUserMap.containsKey(chatUserInfoBean.getChatUserId())) {
            mChatUserMap.put(chatUserInfoBean.getChatUserId(), chatUserInfoBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the map; showUserInfo refills entries from the friend store as rows are bound.
     */
    public void releaseUserInfo() {
        mChatUserMap.clear();
    }

    /**
     * True for the final index. On an empty list getCount() - 1 is -1, so no valid position
     * matches.
     */
    protected boolean isLastMsg(int position) {
        return position == getCount() - 1;
    }

    @Override
    public int getCount() {
        // The row count equals the size of mMsgList; the ListView's header row is not counted
        // here, which is why visible positions are shifted by one elsewhere.
        return mMsgList.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever older messages are prepended.
        return position;
    }

    /**
     * Standard recycling: a new row is inflated only when the ListView has none to reuse, and
     * findView stores the holder as the view's tag, which recycled rows read back. Inflating with
     * a null parent means the root layout params from the XML are not applied.
     */
    @Override
    public View getView(int position, View v, ViewGroup vg) {
        ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            findView(v, holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        //填充数据
        initHoldData(position, holder);
        return v;
    }

    /**
     * The time header is set before the content; both read the message at this position in
     * mMsgList.
     */
    private void initHoldData(int position, ViewHolder holder) {
        MessageInfo messageInfo = getItem(position);

        showMsgTime(position, messageInfo, holder);

        processMsgData(position, messageInfo, holder);

    }


    /**
     * 第一条信息展示时间，之后与上一条间隔大于1分钟才展示。
     */
    private void showMsgTime(int position, MessageInfo messageInfo, ViewHolder holder) {
        // The header shows on the first row and whenever the gap to the previous row, as returned
        // by TimeHelper.difTwoTimeStamp, is above 60; error-meta rows and timestamps of zero or
        // below never show it. Example: a difference of 45 hides the header and a difference of 61
        // shows it.
        int msgType = messageInfo.getMsgType().value();
        if (messageInfo != null && msgType == MTMessageType.ERROR_META_MESSAGE.value()) {
            holder.msgTime_tv.setVisibility(View.GONE);
            return;
        }
        long timestamp = messageInfo.getTimestamp();
        if (timestamp <= 0) {
            holder.msgTime_tv.setVisibility(View.GONE);
            return;
        }
        if (position == 0) {
            holder.msgTime_tv.setVisibility(View.VISIBLE);
            holder.msgTime_tv.setText(TimeHelper.getChatListTime(timestamp));
        } else if (TimeHelper.difTwoTimeStamp(mMsgList.get(position - 1).getTimestamp(), timestamp) <= 60) {
            // The previous row is compared whatever its type, so a system notice or error row
            // still counts as the previous time.
            holder.msgTime_tv.setVisibility(View.GONE);
        } else {
            holder.msgTime_tv.setVisibility(View.VISIBLE);
            holder.msgTime_tv.setText(TimeHelper.getChatListTime(timestamp));
        }
    }

    /**
     * Holds every sub-view of one row. Rows are reused across message kinds, so each show method
     * must hide all bubbles except its own and reset any state it sets. headMsg records which
     * message the latest avatar request belongs to, letting late Glide callbacks for an earlier
     * message be ignored.
     */
    public class ViewHolder {
        /**
         * The two halves of a row; bubble methods make one of them visible and hide the other, and
         * notice rows hide both.
         */
        View recView;
        View sendView;
        /* 第一层**/
        LinearLayout msgParent_ll;
        TextView msgTime_tv;

        //系统提示信息
        TextView sysNotice_tv;
        //重发按钮
        ImageButton resend_ibtn;
        //视频发送进度
        RingProgressBar videoProgress;
        //合并转发选择框
        ImageView mgs_merge_iv;
        //消息所有模板。
        CustomLinearLayout chat_item;
        /* 发送文字**/
        RoundedImageView sendHead_riv;

        /**
         * Status area beside sent bubbles; checkSendStatus makes it visible and chooses between
         * the spinner and the resend button.
         */
        LinearLayout sendAction_ll;
        TextView sendText_mv;
        LinearLayout sendText_ll;
        /* rtc**/
        TextView sendRtcText_mv;
        TextView sendRtcText_mv_video;
        LinearLayout sendRtcText_ll;

        TextView receiveRtcText_mv;
        TextView receiveRtcText_mv_video;
        LinearLayout receiveRtcText_ll;
        /* 图片**/

        ImageView sendPic_iv;
        LinearLayout sendPic_ll;

        /**
         * Custom image view for received pictures; displayPic loads into this type.
         */
        MImageView receivePic_iv;
        LinearLayout receivePic_ll;

        /* 语音**/
        ImageView sendAudio_iv;
        TextView sendAudioTime_tv;
        LinearLayout sendAudioParent_ll;
        LinearLayout sendAudio_ll;
        LinearLayout receiveAudioParent_ll;

        //消息状态
        ProgressBar send_status_pb;


        /* 接收文字**/
        RoundedImageView receiveHead_riv;
        TextView receive_name_tv;

        LinearLayout receiveAudio_ll;
        TextView receiveText_mv;
        LinearLayout receiveText_ll;

        ImageView receiveAudio_iv;
        TextView receiveAudioTime_tv;
        TextView receiveAudioReadState_tv;

        /* 再次接收**/
        ImageButton receiveMsgReload_ibtn;

        //send file
        TextView file_name_send;
        TextView file_size_send;
        TextView file_status_send;
        ImageView file_type_send;
        LinearLayout send_file_msg_ll;
        //other file
        LinearLayout send_other_file_ll;
        TextView send_file_img_msg_size_tv;
        ConstraintLayout send_file_image_msg_ct;
        ImageView send_file_img_msg_content;
        OmitTextView send_file_img_msg_name_tv;


        //recese file
        TextView file_name_rece;
        TextView file_size_rece;
        TextView file_status_rece;
        ImageView file_type_rece;
        LinearLayout rece_file_msg_ll;
        //other file
        TextView rece_file_img_msg_size_tv;
        LinearLayout rece_other_file_ll;
        ConstraintLayout rece_file_image_msg_ct;
        ImageView rece_file_img_msg_content;

        OmitTextView rece_file_img_msg_name_tv;

        //send schedule
        TextView send_schedule_title;
        TextView send_schedule_time;
        TextView send_schedule_status;
        LinearLayout send_schedule_msg_ll;

        //recese schedule
        TextView rece_schedule_title;
        ImageView rece_image_schedule_src;
        LinearLayout rece_schedule_msg_ll;
        TextView rece_schedule_time;
        TextView rece_schedule_status;

        //send video
        ImageView sendVideo_iv;
        RelativeLayout sendVideo_rl;
        ImageView sendView_icon_iv;
        TextView sendVideo_tv;

        //receive video
        ImageView receiveVideo_iv;
        RelativeLayout receiveVideo_rl;
        TextView receiveVieo_tv;

        //send link url msg
        LinearLayout send_link_url_msg_ll;
        ImageView send_link_url_image;
        TextView send_link_url_title;
        TextView send_link_url_description;
        // receive link url msg
        LinearLayout rece_link_url_msg_ll;
        ImageView rece_link_url_image;
        TextView rece_link_url_title;
        TextView rece_link_url_description;

        // send quote text msg
        LinearLayout send_quote_text_ll;
        TextView send_quote_tv;
        TextView send_quote_content_tv;

        //receive quote text msg
        LinearLayout receive_quote_text_ll;
        TextView rece_quote_tv;
        TextView rece_quote_content_tv;

        LinearLayout send_merge_msg_ll;
        TextView send_merge_title_tv;
        LinearLayout send_merge_card_msg_lin;

        LinearLayout receive_merge_msg_ll;
        TextView rece_merge_title_tv;
        LinearLayout rece_merge_card_msg_lin;

        //发送view reply
        LinearLayout send_view_replay_lin;
        //接收view reply
        LinearLayout rece_view_replay_lin;

        //头像请求对应的消息
        MessageInfo headMsg;

    }


    /**
     * 处理消息的展示状态。
     *
     */
    private void processMsgData(int position, MessageInfo messageInfo, ViewHolder holder) {
        // Binds the content of one row. The order matters: error rows bind nothing, system notices
        // and type 25 return before the bubble area is made visible, and merge and read-reply
        // state are applied before the switch picks the bubble, so every bubble kind gets them.
        int msgType = messageInfo.getMsgType().value();
        if (messageInfo != null && msgType == MTMessageType.ERROR_META_MESSAGE.value()) {
            return;
        }
        List<Integer> systemNoticeMsg = SDKContants.getAllSupportSysNotice();
        // The supported system-notice types come from SDKContants; these rows reuse sysNotice_tv
        // and show no avatar or bubble.
        if (messageInfo != null && systemNoticeMsg.contains(msgType)) {

            showSystemMsg(position, messageInfo, holder);//系统信息展示

            return;
        } else if (25 == msgType) {
            //接收离线文件展示
            showReceFileNoticeMsg(position, messageInfo, holder);


            return;
        }

        // Notice rows hide chat_item and show sysNotice_tv, so ordinary rows must undo both here
        // when the view is recycled.
        holder.sysNotice_tv.setVisibility(View.GONE);
        holder.chat_item.setVisibility(View.VISIBLE);

        processMergeStatus(position, messageInfo, holder);
        processViewReplyStatus(position, messageInfo, holder);

        //消息实体展示
        switch (msgType) {
            //文本消息
            case 0:
                // Type 0 is plain text unless its meta marks a link preview or a quote; the link
                // check wins when both are set.
                MessageMeta msgMeta = messageInfo.getMsgMeta();
                if (msgMeta != null && msgMeta.isLinkUrl()) {
                    //展示linkurl消息
                    showLinkUrlMsg(position, messageInfo, holder);
                } else if (msgMeta != null && msgMeta.isQuoteMsg()) {
                    showQuoteMsg(position, messageInfo, holder);
                } else {
                    showTextMsg(position, messageInfo, holder);//文本消息
                }

                break;
            //图片语音
            case 1:
                // Type 1 is split by its message text: the picture tag and the voice tag each have
                // a bubble, while the member and all-member tags bind no bubble in this method.
                String message = messageInfo.getMessage();
                if (message.equals(MTRuntime.getPicTag())) {
                    showPicMsg(position, messageInfo, holder);//图片消息展示
                } else if (message.equals(MTRuntime.getVoiceTag())) {
                    showVoiceMsg(position, messageInfo, holder);//音频消息展示
                } else if (message.equals(MTRuntime.getMemberTag())) {

                } else if (message.equals(MTRuntime.getAllMemberTag())) {

                }

                break;
            // Types 7 and 20 share the file bubble; getBeanAndIndexByFileId matches 7 by fileId
            // and 20 by recordId.
            case 7:
                showFileMsg(position, messageInfo, holder);//文件消息展示
                break;
            case 20:
                showFileMsg(position, messageInfo, holder);//文件消息展示
                break;
            case 45:
                showMergeMsg(position, messageInfo, holder);
                break;
            case 34://日程
                showScheduleMsg(position, messageInfo, holder);//日程消息展示
                break;
            case 36://rtc
            case 37:
                showRTcTextMsg(position, messageInfo, holder);//音视频通话消息
                break;
            //视频消息
            case 46:
                showVideoMessage(position, messageInfo, holder);
                break;

            // Unknown types are shown as text, and the notice asking the user to upgrade is
            // written into the MessageInfo itself, so the list entry keeps that text afterwards.
            default:
                messageInfo.setMessage("不支持的消息类型，请升级至最新版查看");
                showTextMsg(position, messageInfo, holder);//文本消息
                break;
        }

    }

    /**
     * Offline-file notice row. Text is set only when the type equals OFFLINE_FILE_RECV_SUCCESS22
     * and the meta has at least one media entry; the first entry supplies the name and the size.
     */
    private void showReceFileNoticeMsg(int position, MessageInfo msgBean, ViewHolder vh) {
        //离线文件操作转换和展示
        vh.recView.setVisibility(View.GONE);
        vh.sendView.setVisibility(View.GONE);
        vh.sysNotice_tv.setVisibility(View.VISIBLE);

        if (msgBean.getMsgType().value() == MTMessageType.OFFLINE_FILE_RECV_SUCCESS22.value()) {
            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.MultiMediaDescriptor multiMedia = null;
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
            }
            if (multiMedia != null) {

                vh.sysNotice_tv.setTextColor(mContext.getResources().getColor(R.color.app_sign_color));
                // The size is narrowed to int before formatting.
                String formetFileSize = MessageUtils.FormetFileSize(multiMedia.getSize().intValue());
                String fileName = "";
                if (multiMedia.getFileName() == null) {
                    fileName = "";
                } else {
                    fileName = multiMedia.getFileName();
                }

                // International builds wrap the name in ASCII quotes and parentheses, others in
                // full-width ones. Example: name a.pdf with formatted size 12KB gives
                // "a.pdf"(12KB) versus “a.pdf”（12KB）, which fills the placeholder of
                // tm_rece_file_success.
                if (MTRuntime.isEnableInterNational()) {
                    String fileNameAll = "\"" + fileName + "\"" + "(" + formetFileSize + ")";

                    vh.sysNotice_tv.setText(mContext.getString(R.string.tm_rece_file_success, fileNameAll));
                } else {
                    String fileNameAll = "“" + fileName + "”" + "（" + formetFileSize + "）";

                    vh.sysNotice_tv.setText(mContext.getString(R.string.tm_rece_file_success, fileNameAll));
                }

            }
        }
    }

    /**
     * 显示系统消息
     *
     */
    private void showSystemMsg(int position, MessageInfo msgBean, ViewHolder vh) {
        // Hides both halves and the whole chat item, so only the centred notice text remains.
        vh.recView.setVisibility(View.GONE);
        vh.sendView.setVisibility(View.GONE);
        vh.chat_item.setVisibility(View.GONE);

        vh.sysNotice_tv.setVisibility(View.VISIBLE);


        int msgType = msgBean.getMsgType().value();

        // Revoke notices use app_sign_color. A self-revoke of re-editable content gets the
        // clickable re-edit text from setSpannableText, while other revokes show the text from
        // MessageUtils.
        if(msgType == MTMessageType.SELF_REVOKE_MESSAGE.value() || msgType == MTMessageType.REVOKE_MESSAGE.value()) {//撤回消息


            vh.sysNotice_tv.setTextColor(mContext.getResources().getColor(R.color.app_sign_color));
            if(msgType == MTMessageType.SELF_REVOKE_MESSAGE.value() && judgeRevokeMsgType(msgBean )) {

                setSpannableText(vh,msgBean);
            }else {
                vh.sysNotice_tv.setText(MessageUtils.getChatListMsgContent(msgBean));


            }

        } else {

            // Other notices are white. The colour must be set on every bind because the same
            // TextView may have been coloured for a revoke on an earlier bind.
            vh.sysNotice_tv.setTextColor(mContext.getResources().getColor(R.color.white));

            vh.sysNotice_tv.setText(MessageUtils.getChatListMsgContent(msgBean));
        }

    }

    /**
     * 显示文本消息
     *
     */
    private void showTextMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Avatar and name come first, then the bubble on the side chosen by isSendMsg.
        showUserInfo(msgBean, vh);

        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.sendText_ll.setVisibility(View.VISIBLE);

            // The plain tag holds the message and R.id.list_position holds the row index, so the
            // shared mClickListener and mLongClickListener can tell which message was hit.
            vh.sendText_ll.setTag(msgBean);
            vh.sendText_ll.setTag(R.id.list_position, position);
            vh.sendText_mv.setOnClickListener(mClickListener);

            vh.sendText_ll.setOnLongClickListener(mLongClickListener);
            // A long press on the text is forwarded to the container, so the shared long-click
            // listener receives the view that carries the tags; returning true stops the
            // TextView's own handling.
            vh.sendText_mv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vh.sendText_ll.performLongClick();
                    return true;
                }
            });
            // Builds the displayed text with clickable spans for phone numbers and links; clicks
            // on them go to mSpanPhoneLinkCallBack.
            DealTxtUtils.newInstans(mContext).getClickableSpan(vh.sendText_mv, MessageUtils.getMemberFilterString(msgBean), mSpanPhoneLinkCallBack);
            // Only sent bubbles show the sending spinner or the resend button.
            checkSendStatus(msgBean, vh);
        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);
            //展示点击事件和长按事件。
            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);

            //set invisibel other view
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);

            // Received rows tag the reload button with their position; displayPic compares this
            // tag to decide whether a failed load still belongs to the row.
            vh.receiveMsgReload_ibtn.setTag(position);
            vh.receiveText_mv.setOnClickListener(mClickListener);

            vh.receiveText_ll.setVisibility(View.VISIBLE);

            vh.receiveText_ll.setTag(msgBean);
            vh.receiveText_ll.setTag(R.id.list_position, position);
            vh.receiveText_ll.setOnLongClickListener(mLongClickListener);
            vh.receiveText_mv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    vh.receiveText_ll.performLongClick();
                    return true;
                }
            });
            DealTxtUtils.newInstans(mContext).getClickableSpan(vh.receiveText_mv, MessageUtils.getMemberFilterString(msgBean), mSpanPhoneLinkCallBack);

        }

    }

    /**
     * Fills avatar and name for one row. Known senders come from mChatUserMap; otherwise the
     * friend store is read and a found friend cached, and an unresolved stranger triggers a detail
     * request.
     */
    private void showUserInfo(final MessageInfo msgBean, final ViewHolder vh) {
        // Device chat: fixed device icons stand in for avatars and no name is shown, so no lookup
        // and no image request happens.
        if (mChatType == 4) {
            vh.receive_name_tv.setVisibility(View.GONE);
            if (!isSendMsg(msgBean)) {
                //电脑发过来的消息显示电脑设备头像
                vh.receiveHead_riv.setImageResource(R.drawable.device_pc);
            } else {
                vh.sendHead_riv.setImageResource(R.drawable.device_phone);

            }
            return;
        }
        //发送消息就是自己。
        //收到的消息需要判断是不是陌生人好友。
        String chatUserId = msgBean.getFromUserId();//获取消息来源用户userId

        // Map values may be null, and a null value takes the lookup path below just as a missing
        // key does.
        ChatUserInfoBean chatUserInfoBean = mChatUserMap.get(chatUserId);
        String chatUserHeadUrl = "";
        String userName = "";
        if (chatUserInfoBean != null && GeneralUtils.isNotNullOrEmpty(chatUserInfoBean.getChatUserId())) {
            //聊天对象信息本地依然存在

            if (mClickListener != null) {
                vh.receiveHead_riv.setOnClickListener(mClickListener);
                vh.sendHead_riv.setOnClickListener(mClickListener);
            }
            if (mLongClickListener != null) {
                vh.receiveHead_riv.setOnLongClickListener(mLongClickListener);
            }

            chatUserId = chatUserInfoBean.getChatUserId();
            userName = chatUserInfoBean.getChatUserName();
            chatUserHeadUrl = APPConfiguration.getFriendHeadUriByHeadType(chatUserInfoBean.getChatUserHeadType(), chatUserInfoBean.getChatUserHeadId());


        } else {
            //聊天对象信息不存在
            FriendModel fm = MTCoreData.getDefault().getFriendModelByfid(chatUserId);
            if (mClickListener != null) {
                vh.receiveHead_riv.setOnClickListener(mClickListener);
            }
            if (mLongClickListener != null) {
                vh.receiveHead_riv.setOnLongClickListener(mLongClickListener);
            }
            if (fm != null && GeneralUtils.isNotNull(fm.getFriend())) {
                //是好友
                FriendInfoVM friendVM = ModelUtils.transModleToFriendVM(fm);
                ChatUserInfoBean chatUserInfoBean1 = new ChatUserInfoBean(friendVM);
                mChatUserMap.put(chatUserInfoBean1.getChatUserId(), chatUserInfoBean1);
                chatUserId = chatUserInfoBean1.getChatUserId();
                userName = chatUserInfoBean1.getChatUserName();
                chatUserHeadUrl = APPConfiguration.getFriendHeadUriByHeadType(chatUserInfoBean1.getChatUserHeadType(), chatUserInfoBean1.getChatUserHeadId());

            } else {
                //不是好友
                mChatUserMap.put(chatUserId, null);
                // The null entry stored just above lets refreshUserInfo accept the stranger's
                // details later. The id is blanked, so the avatar load gets an empty URL and the
                // default head is shown when it fails.
                ChatUtils.getStrangeFriendDetail(chatUserId);
                chatUserId = "";
            }
        }

        // Names appear only on received rows, and only in chats other than type 0.
        if (mChatType == 0) {
            vh.receive_name_tv.setVisibility(View.GONE);

        } else {
            if (isSendMsg(msgBean)) {
                vh.receive_name_tv.setVisibility(View.GONE);

            } else {
                vh.receive_name_tv.setVisibility(View.VISIBLE);
                vh.receive_name_tv.setText(userName);
            }


        }

        // Circle-cropped avatars with memory and automatic disk caching; dontAnimate avoids a fade
        // when recycled rows rebind quickly.
        RequestOptions options = new RequestOptions();
        options = options
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .transform(new GlideCircleTransform());
        final String finalChatUserId = chatUserId;
        // Recorded before the request so both callbacks can check that the row still shows this
        // message. Example: a row bound to message A is reused for B before A's avatar arrives;
        // headMsg is now B, so A's bitmap is dropped.
        vh.headMsg = msgBean;
        // A SimpleTarget is not bound to the ImageView, so Glide does not cancel it when the row
        // is reused; the headMsg check is what keeps stale avatars out of the row.
        mGlideManager.asBitmap().apply(options).load(chatUserHeadUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (vh.headMsg != msgBean) {
                    return;
                }
                if (!isSendMsg(msgBean)) {
                    vh.receiveHead_riv.setImageBitmap(resource);
                    // The head view's tag carries the resolved user id, or an empty string when it
                    // was not resolved, for the shared click listener.
                    vh.receiveHead_riv.setTag(finalChatUserId);
                } else {
                    vh.sendHead_riv.setImageBitmap(resource);
                    vh.sendHead_riv.setTag(finalChatUserId);


                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (vh.headMsg != msgBean) {
                    return;
                }

                if (!isSendMsg(msgBean)) {
                    vh.receiveHead_riv.setImageResource(R.drawable.icon_default_head_img);
                    vh.receiveHead_riv.setTag(finalChatUserId);
                } else {
                    vh.sendHead_riv.setTag(finalChatUserId);
                    vh.sendHead_riv.setImageResource(R.drawable.icon_default_head_img);
                }
            }
        });
    }

    /**
     * 显示链接消息
     *
     */
    private void showLinkUrlMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        //获取消息发送用户信息。
        showUserInfo(msgBean, vh);
        // Link-preview bubble with the same side switching as text; disLinkUrlMsg fills it.
        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.VISIBLE);
            disLinkUrlMsg(position, true, msgBean, vh);
            checkSendStatus(msgBean, vh);
        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.VISIBLE);
            vh.receiveMsgReload_ibtn.setTag(position);
            disLinkUrlMsg(position, false, msgBean, vh);

        }


    }

    /**
     * 显示linkurl方法。
     */
    private void disLinkUrlMsg(final int position, boolean isSend, final MessageInfo msgBean, final ViewHolder vh) {
        // Reads the link descriptor from the message meta; without one nothing is bound. On both
        // sides the container is tagged with the message and position and wired to the shared
        // listeners.
        if (isSend) {
            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            MessageMeta.LinkUrlDescriptor linkUrl = null;
            if (customMeta != null && customMeta.getMultiLinkUrl() != null) {
                linkUrl = customMeta.getMultiLinkUrl();
            }

            if (linkUrl != null) {
                LinearLayout parentView = vh.send_link_url_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(msgBean);
                parentView.setOnClickListener(mClickListener);
                parentView.setOnLongClickListener(mLongClickListener);
                vh.send_link_url_title.setText(linkUrl.getTitle());
                vh.send_link_url_description.setText(linkUrl.getDescription());

                //显示链接中的图片消息。
                String linkUrlField = linkUrl.getField();
                // On sent rows a field containing .jpg is loaded as given, and anything else is
                // turned into a server picture URL first; received rows always use the server URL.
                // The link_url drawable is shown when a load fails.
                if (linkUrlField.contains(".jpg")) {
                    //linkurl图片消息
                    RequestOptions options = new RequestOptions();
                    options = options
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate()//错误图片的占位图
                            .error(R.drawable.link_url);
                    mGlideManager.asBitmap().apply(options).load(linkUrlField).apply(options).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            vh.send_link_url_image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            vh.send_link_url_image.setImageDrawable(errorDrawable);
                        }
                    });

                } else {
                    //linkurl普通消息解析
                    RequestOptions options = new RequestOptions();
                    options = options
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate()
                            //错误图片的占位图
                            .error(R.drawable.link_url);
                    mGlideManager.asBitmap().apply(options).load(APPConfiguration.getServerPicUrl(linkUrlField)).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            vh.send_link_url_image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            vh.send_link_url_image.setImageDrawable(errorDrawable);
                        }
                    });
                }


            }

        } else {
            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            MessageMeta.LinkUrlDescriptor linkUrl = null;
            if (customMeta != null && customMeta.getMultiLinkUrl() != null) {
                linkUrl = customMeta.getMultiLinkUrl();
            }

            if (linkUrl != null) {
                LinearLayout parentView = vh.rece_link_url_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(msgBean);
                parentView.setOnClickListener(mClickListener);
                parentView.setOnLongClickListener(mLongClickListener);
                vh.rece_link_url_title.setText(linkUrl.getTitle());
                vh.rece_link_url_description.setText(linkUrl.getDescription());
                //显示链接中的图片消息。
                String linkUrlField = linkUrl.getField();
                //linkurl普通消息解析
                RequestOptions options = new RequestOptions();
                options = options
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()
                        //错误图片的占位图
                        .error(R.drawable.link_url);
                mGlideManager.asBitmap().apply(options).load(APPConfiguration.getServerPicUrl(linkUrlField)).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        vh.rece_link_url_image.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        vh.rece_link_url_image.setImageDrawable(errorDrawable);
                    }
                });
            }

        }

    }

    /**
     * 显示日程消息
     *
     */
    private void showScheduleMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        showUserInfo(msgBean, vh);

        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.VISIBLE);
            disPlayScheduleMsg(position, true, msgBean, vh);

        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.VISIBLE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            disPlayScheduleMsg(position, false, msgBean, vh);

        }

    }

    /**
     * 显示日程消息的具体实现
     */
    private void disPlayScheduleMsg(final int position, boolean isSend, final MessageInfo msgBean, final ViewHolder vh) {

        // Only the first schedule descriptor is shown. The container's plain tag is the descriptor
        // rather than the MessageInfo, so the click listener receives schedule data directly; no
        // long-click listener is attached here.
        MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
        MessageMeta.ScheduleDescriptor scheduleDescriptor = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiSchedule() != null && !customMeta.getMultiSchedule().isEmpty()) {
            scheduleDescriptor = (MessageMeta.ScheduleDescriptor) customMeta.getMultiSchedule().get(0);

        }
        if (scheduleDescriptor != null) {
            if (isSend) {
                LinearLayout parentView = vh.send_schedule_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(scheduleDescriptor);
                parentView.setOnClickListener(mClickListener);
                vh.send_schedule_title.setText(scheduleDescriptor.getTitle());
                // Start and end times are formatted together; the status label comes from the
                // schedule's type value through Utils.initScheduleStatus.
                vh.send_schedule_time.setText(TimeHelper.getSchedeuleTimeForChat(scheduleDescriptor.getStartTime(), scheduleDescriptor.getEndTime()));
                int scheduleType = scheduleDescriptor.getType();
                vh.send_schedule_status.setText(Utils.initScheduleStatus(scheduleType));
            } else {
                LinearLayout parentView = vh.rece_schedule_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(scheduleDescriptor);
                parentView.setOnClickListener(mClickListener);
                vh.rece_schedule_title.setText(scheduleDescriptor.getTitle());
                vh.rece_schedule_time.setText(TimeHelper.getSchedeuleTimeForChat(scheduleDescriptor.getStartTime(), scheduleDescriptor.getEndTime()));
                int scheduleType = scheduleDescriptor.getType();
                vh.rece_schedule_status.setText(Utils.initScheduleStatus(scheduleType));

            }

        }
    }

    /**
     * 显示文件消息
     *
     */
    private void showFileMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Works out the file's transfer state before binding, using getDonwLoadStatus and a
        // default that depends on the side.
        showUserInfo(msgBean, vh);

        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);

            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.VISIBLE);
            // With no stored status a sent file counts as finished: SEND_COMPLETE for type 0,
            // UPLOAD_COMPLETE otherwise. The donwLoadStatus field only carries the value for this
            // one bind.
            if (GeneralUtils.isNullOrEmpty(donwLoadStatus = getDonwLoadStatus(msgBean))) {
                if (mChatType == 0) {
                    donwLoadStatus = "" + FileDowmloadCode.SEND_COMPLETE.getCode();
                } else {
                    donwLoadStatus = "" + FileDowmloadCode.UPLOAD_COMPLETE.getCode();
                }
            }
            checkSendStatus(msgBean, vh);
            disPlayFileMsg(position, true, msgBean, vh, donwLoadStatus);

        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.VISIBLE);
            // A received file with no stored status is shown as not downloaded.
            if (GeneralUtils.isNullOrEmpty(donwLoadStatus = getDonwLoadStatus(msgBean))) {
                //没有下载状态时视为未下载。
                donwLoadStatus = "" + FileDowmloadCode.NOT_DOWNLOAD.getCode();

            }
            disPlayFileMsg(position, false, msgBean, vh, donwLoadStatus);
        }

    }

    /**
     * 文件消息显示的具体实现
     */
    private void disPlayFileMsg(int position, boolean isSend, MessageInfo msgBean, ViewHolder vh, String donwLoadStatus) {
        // Binds the file bubble from the first media entry. Image extensions switch to a preview
        // card loaded by Glide; other files show name, formatted size, a type icon and the status
        // text.
        MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);

        MessageMeta.MultiMediaDescriptor multiMedia = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();

        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
        }

        RequestOptions options = new GlideOptions()
                .centerCrop()
                .error(R.drawable.img_fail_new)
                .placeholder(R.drawable.img_load_00025)
                .transform(new RoundcornerTransform(10));
        if (multiMedia != null) {
            String fileName = multiMedia.getFileName();
            String ext = Utils.getFileExt(fileName);
            ext = ext.toLowerCase();
            boolean isShowImage = false;
            // The comparison uses the lower-cased extension, so if Utils.getFileExt returns JPG it
            // becomes jpg and matches.
            if (ext.equals("png") || ext.equals("gif")
                    || ext.equals("bmp") || ext.equals("jpg") || ext.equals("jpeg")) {
                isShowImage = true;
            }

            if (isSend) {
                checkSendStatus(msgBean, vh);
                LinearLayout parentView = vh.send_file_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(msgBean);
                parentView.setOnClickListener(mClickListener);

                parentView.setOnLongClickListener(mLongClickListener);
                if (isShowImage) {
                    vh.send_file_img_msg_name_tv.setText(multiMedia.getFileName());
                    vh.send_file_img_msg_size_tv.setText(ImageUtil.getImageSize(multiMedia.getSize().intValue()));
                    vh.send_file_image_msg_ct.setVisibility(View.VISIBLE);
                    vh.send_other_file_ll.setVisibility(View.GONE);
                    String local_path = msgBean.getMediaUrl();
                    String extra;
                    // A sent image previews from the local file while that path still exists,
                    // otherwise from the server preview URL built from recordId for type 1 or
                    // fileId for the others, with the second argument true only for type 1. The
                    // chosen source is also kept in the file_img_pre tag.
                    if (local_path != null && new File(local_path).exists()) {
                        extra = msgBean.getMediaUrl();
                    } else {
                        extra = APPConfiguration.getServerFilePreViewUrl(mChatType == 1 ? multiMedia.getRecordId() : multiMedia.getFileId(), mChatType != 1 ? false : true);
                    }

                    parentView.setTag(R.id.file_img_pre, extra);
                    Glide.with(vh.send_file_img_msg_content)
                            .load(extra)
                            .apply(options)
                            .into(vh.send_file_img_msg_content);
                } else {
                    vh.send_other_file_ll.setVisibility(View.VISIBLE);
                    vh.send_file_image_msg_ct.setVisibility(View.GONE);
                    vh.file_name_send.setText(multiMedia.getFileName());

                    vh.file_size_send.setText(Utils.FormetFileSize(multiMedia.getSize().intValue()));
                    vh.file_type_send.setImageDrawable(Utils.fileTypeDrawable(mContext, multiMedia.getFileName()));

                    vh.file_status_send.setText(Utils.initFileStatus(donwLoadStatus, true));
                }


            } else {
                // Received rows carry more tags than sent ones for the shared click listener: the
                // plain tag is the media descriptor, R.id.msg holds the message, and the server id
                // and the meta serialised by fastjson are added.
                LinearLayout parentView = vh.rece_file_msg_ll;
                parentView.setTag(R.id.list_position, position);
                parentView.setTag(multiMedia);
                parentView.setTag(R.id.msg, msgBean);
                parentView.setTag(R.id.file_msg_id, msgBean.getSvrMsgId());
                parentView.setTag(R.id.mate_string, JSONObject.toJSONString(msgBean.getMsgMeta()));
                parentView.setOnClickListener(mClickListener);

                parentView.setOnLongClickListener(mLongClickListener);

                if (isShowImage) {
                    vh.rece_file_img_msg_name_tv.setText(multiMedia.getFileName());
                    vh.rece_file_img_msg_size_tv.setText(ImageUtil.getImageSize(multiMedia.getSize().intValue()));
                    vh.rece_file_image_msg_ct.setVisibility(View.VISIBLE);
                    vh.rece_other_file_ll.setVisibility(View.GONE);
                    // Received previews always come from the server, with the same id choice as
                    // sent ones.
                    String preViewUrl = APPConfiguration.getServerFilePreViewUrl(mChatType == 1 ? multiMedia.getRecordId() : multiMedia.getFileId(), mChatType != 1 ? false : true);
                    parentView.setTag(R.id.file_img_pre, preViewUrl);
                    Glide.with(vh.rece_file_img_msg_content)
                            .load(preViewUrl)
                            .apply(options)
                            .into(vh.rece_file_img_msg_content);
                } else {
                    vh.rece_other_file_ll.setVisibility(View.VISIBLE);
                    vh.rece_file_image_msg_ct.setVisibility(View.GONE);
                    vh.file_name_rece.setText(multiMedia.getFileName());

                    vh.file_size_rece.setText(Utils.FormetFileSize(multiMedia.getSize().intValue()));
                    vh.file_type_rece.setImageDrawable(Utils.fileTypeDrawable(mContext, multiMedia.getFileName()));
                    vh.file_status_rece.setText(Utils.initFileStatus(donwLoadStatus, false));
                }

            }

        }
    }


    /**
     * 显示图片消息
     *
     */
    private void showPicMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Picture bubble; loadImage sizes the image view and loads it, showing the resend or
        // reload button when the load fails.
        showUserInfo(msgBean, vh);

        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.sendPic_ll.setVisibility(View.VISIBLE);

            // Tags the image with the message and position so the shared long-click listener can
            // act on it.
            vh.sendPic_iv.setOnLongClickListener(mLongClickListener);
            vh.sendPic_iv.setTag(R.id.msg, msgBean);
            vh.sendPic_iv.setTag(R.id.list_position, position);
            checkSendStatus(msgBean, vh);
            loadImage(vh.sendPic_iv, vh.resend_ibtn, msgBean, position);
        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receivePic_ll.setVisibility(View.VISIBLE);


            vh.receivePic_iv.setOnLongClickListener(mLongClickListener);
            vh.receivePic_iv.setTag(R.id.msg, msgBean);
            vh.receivePic_iv.setTag(R.id.list_position, position);
            vh.receiveMsgReload_ibtn.setTag(position);
            loadImage(vh.receivePic_iv, vh.receiveMsgReload_ibtn, msgBean, position);
        }

    }

    /**
     * Sizes the view before loading so the row has its final height while the thumbnail animation
     * shows. The media size is fitted by ImageUtil.machingImageSize and used for both the layout
     * params and the Glide override.
     */
    private void loadImage(final ImageView image, final ImageButton resend_ibtn, final MessageInfo msgBean, int position) {
        Point maxSize = msgBean.getMediaSize();
        Point size = ImageUtil.machingImageSize(maxSize.x, maxSize.y);

        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) image.getLayoutParams();
        layout.width = size.x;
        layout.height = size.y;
        image.setLayoutParams(layout);
        String imageMessageShowPath = ImageMessageUtil.getImageMessageShowPath(msgBean);
        RequestOptions options = new RequestOptions();
        // frame(0) asks Glide for the frame at time zero when the source is a video;
        // RoundcornerTransform rounds the corners by 10.
        options = options.centerCrop().override(size.x, size.y).frame(0).transform(new RoundcornerTransform(10));
        RequestBuilder<Drawable> asBeat = Glide.with(image).load(imageMessageShowPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the view falls back to 300 by 300 pixels with the failure
                        // image, and the resend or reload button is shown. Returning true tells
                        // Glide the failure is handled, so it sets no error drawable of its own.
                        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) image.getLayoutParams();
                        layout.width = 300;
                        layout.height = 300;
                        image.setLayoutParams(layout);
                        image.setImageResource(R.drawable.img_load_fail);
                        resend_ibtn.setVisibility(View.VISIBLE);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Restores the fitted size in case a failure on this recycled view shrank
                        // it, hides the button only for a message whose send status is 1, and
                        // returns false so Glide still places the image.
                        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) image.getLayoutParams();
                        layout.width = size.x;
                        layout.height = size.y;
                        image.setLayoutParams(layout);
                        if (msgBean.getSendStatus() == 1) {
                            resend_ibtn.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).apply(options).thumbnail(Glide.with(image).load(R.drawable.img_load_anim_new)).centerCrop();
        asBeat.into(image);
        // Clicks go to the shared listener, which reads the list position from the tag.
        if (mClickListener != null) {
            //设置image标签
            image.setTag(R.id.list_position, position);
            image.setOnClickListener(mClickListener);
        }
    }

    /**
     * Loads a picture through GlideUtil with callbacks that manage the reload button. With the
     * keyboard hidden only rows near the screen download: with first visible 10 and last visible
     * 20, positions 9 to 17 qualify and 18 does not. With the keyboard shown every row downloads.
     */
    private void displayPic(final int position, final boolean isSend, final int sendStatus, final MImageView iv, final ImageButton reloadIbtn,
                            final MessageInfo msgBean) {
        boolean isDownLoad = false;

        if (!isKeyBoardVisible) {
            //键盘未弹出时，只下载可见范围内的图片。
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            if (position >= firstVisiblePosition - 1 && position < lastVisiblePosition - 2) {
                isDownLoad = true;
            } else {
                isDownLoad = false;
            }


        } else {
            isDownLoad = true;
        }


        MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);

        MessageMeta.MultiMediaDescriptor multiMedia = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();

        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
        }


        if (multiMedia != null) {
            iv.setTag(R.id.list_position, position);
            // The extend value, the local media URL, the server file id and the media width and
            // height go to GlideUtil, along with the 140dp target size.
            int extend = multiMedia.getExtend();
            GlideUtil.getInstance().loadImage(isDownLoad, position, extend, mGlideManager, msgBean.getMediaUrl(),
                    multiMedia.getFileId(), multiMedia.getWidth(), multiMedia.getHeight(), iv, new LoadImageCallback() {
                        @Override
                        public void loadStart(int callbackPosition) {
                            if (!isSend) {
                                reloadIbtn.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void loadImageSuccess(int callbackPosition, String result) {

                            // On success the image view carries the server id, the first media
                            // entry's EmText when it has one, and the resolved path in
                            // file_id_path for the click listener.
                            iv.setTag(R.id.file_msg_id, msgBean.getSvrMsgId());
                            if (GeneralUtils.isNotNullOrEmpty(((MessageMeta.MultiMediaDescriptor) msgBean.getMsgMeta().getCustomMeta().getMultiMedias().get(0)).getEmText())) {
                                iv.setTag(R.id.xinyizhan_image, ((MessageMeta.MultiMediaDescriptor) msgBean.getMsgMeta().getCustomMeta().getMultiMedias().get(0)).getEmText());
                            }

                            if (!isSend) {
                                reloadIbtn.setVisibility(View.GONE);
                            } else {
                                // Sent pictures: statuses 1 and -1 hide the button; any other
                                // status shows it as a resend button tagged with the message for
                                // the shared click listener.
                                if (sendStatus == 1) {
                                    reloadIbtn.setVisibility(View.GONE);
                                } else if (sendStatus == -1) {
                                    reloadIbtn.setVisibility(View.GONE);
                                    if (msgBean.getSvrMsgId() != null) {
                                        iv.setTag(R.id.file_msg_id, msgBean.getSvrMsgId());
                                    }

                                } else {
                                    reloadIbtn.setVisibility(View.VISIBLE);
                                    reloadIbtn.setOnClickListener(MessageListAdapter.this.mClickListener);
                                    reloadIbtn.setTag(msgBean);
                                }
                            }

                            iv.setTag(R.id.file_id_path, result);

                            if (mClickListener != null) {
                                iv.setOnClickListener(mClickListener);
                            }
                        }

                        @Override
                        public void loadImageFail(int callbackPosition) {
                            if (!isSend) {
                                // The reload button was tagged with its row position, so a
                                // mismatch means the row now shows another message, and the button
                                // is hidden instead.
                                int rePostion = (Integer) reloadIbtn.getTag();
                                if (position == rePostion) {
                                    reloadIbtn.setVisibility(View.VISIBLE);
                                    reloadIbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A retry runs displayPic again and, for the last row,
                                            // asks the activity to scroll down; this cast requires
                                            // the context to be a ChatListActivity.
                                            displayPic(callbackPosition, isSend, sendStatus, iv, reloadIbtn, msgBean);
                                            if (position == getCount() - 1) {
                                                ((ChatListActivity) mContext).solwToBottom();

                                            }
                                        }
                                    });
                                } else {

                                    reloadIbtn.setVisibility(View.GONE);
                                    reloadIbtn.setOnClickListener(null);

                                }

                            } else {
                                if (sendStatus == 1) {
                                    reloadIbtn.setVisibility(View.VISIBLE);
                                    reloadIbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            displayPic(callbackPosition, isSend, sendStatus, iv, reloadIbtn, msgBean);
                                            if (position == getCount() - 1) {
                                                ((ChatListActivity) mContext).solwToBottom();

                                            }
                                        }
                                    });
                                } else if (sendStatus == -1) {

                                    reloadIbtn.setVisibility(View.GONE);

                                } else {

                                    reloadIbtn.setVisibility(View.VISIBLE);
                                    reloadIbtn.setOnClickListener(MessageListAdapter.this.mClickListener);
                                    reloadIbtn.setTag(msgBean);
                                }
                            }


                            // A failed picture has no click action.
                            iv.setOnClickListener(null);
                        }
                    }, _140dp, _140dp);
        }
    }

    /**
     * 140dp in pixels, computed in the constructor.
     */
    private int _140dp = 0;

    /**
     * 显示音频消息
     *
     */
    private void showVoiceMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Voice bubble. The duration comes from the first media entry's seconds, or 0 when absent,
        // and sets both the time label and the bubble width. The row that is playing starts its
        // animation; other rows stop it and ask the executor to prepare the audio.
        showUserInfo(msgBean, vh);

        int duration = 0;
        MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);

        MessageMeta.MultiMediaDescriptor multiMedia = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();

        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
            if (multiMedia != null) {
                duration = multiMedia.getSecond();
            }
        }

        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);

            vh.sendPic_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.VISIBLE);
            vh.sendAudio_ll.setTag(msgBean);
            vh.sendAudio_ll.setTag(R.id.list_position, position);
            vh.sendAudioTime_tv.setText(AudioUtils.getRecordTimeShowText(duration));
            setAudioViewByDuration(vh.sendAudio_ll, duration);

            checkSendStatus(msgBean, vh);
            // MyMediaPlayer's stored position is compared with this adapter position to find the
            // row that is playing.
            if (MyMediaPlayer.getInstance().position == position) {
                vh.sendAudio_iv.setImageResource(R.drawable.play_sended_audio);
                // The playing icon is remembered so updateHandler can stop it on
                // WHAT_SEND_AUDIO_ANIM_FINISH; the drawable must be an AnimationDrawable, or the
                // cast throws ClassCastException.
                sendRecordIv = vh.sendAudio_iv;
                animationDrawable = new AnimationDrawable();
                animationDrawable = (AnimationDrawable) vh.sendAudio_iv.getDrawable();
                // The animation is started by AmThread after 150 ms rather than directly here.
                updateHandler.postDelayed(AmThread, 150);

            } else {
                vh.sendAudio_iv.setImageResource(R.drawable.play_sended_audio);

                // Stops any animation left over from when this recycled view showed a playing row.
                AnimationDrawable drawable = (AnimationDrawable) vh.sendAudio_iv.getDrawable();
                drawable.stop();
                int sendType = msgBean.getSendStatus();
                mExecutorService.processAudioMsg(msgBean.getSvrMsgId(), true, sendType, multiMedia, msgBean, vh, new AudioDownloadCallBack() {

                    @Override
                    public void downloadAudioFail(String svrMsgId, boolean isSend, int sendType) {
                        vh.sendAudio_iv.setOnClickListener(null);
                        vh.sendAudio_iv.setOnLongClickListener(null);
                        // Status 1 hides both the spinner and the button; -1 shows the spinner;
                        // any other status shows the resend button wired to the shared listener
                        // and tagged with the message.
                        if (sendType == 1) {
                            vh.resend_ibtn.setVisibility(View.GONE);
                            vh.send_status_pb.setVisibility(View.GONE);
                            vh.resend_ibtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showVoiceMsg(position, msgBean, vh);
                                }
                            });
                        } else if (sendType == -1) {

                            vh.resend_ibtn.setVisibility(View.GONE);
                            vh.send_status_pb.setVisibility(View.VISIBLE);
                        } else {
                            vh.send_status_pb.setVisibility(View.GONE);
                            vh.resend_ibtn.setVisibility(View.VISIBLE);
                            vh.resend_ibtn.setOnClickListener(MessageListAdapter.this.mClickListener);
                            vh.resend_ibtn.setTag(msgBean);
                        }
                    }

                    @Override
                    public void showAudioSuccess(boolean isSend, int sendType, AudioBean audioBean, ViewHolder vh) {
                        // The AudioBean carries the row position and sits in the icon's tag, which
                        // is what the shared click listener receives; clicks on the bubble
                        // container are forwarded to the icon.
                        audioBean.setPosition(position);
                        vh.sendAudio_iv.setTag(audioBean);
                        if (mClickListener != null) {
                            vh.sendAudio_ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    vh.sendAudio_iv.performClick();
                                }
                            });
                            vh.sendAudio_iv.setOnClickListener(mClickListener);
                        }
                        if (mLongClickListener != null) {
                            // Long presses reach mLongClickListener through the container, whose
                            // tag was set to the message earlier in this method; the icon forwards
                            // its long press there.
                            vh.sendAudio_ll.setOnLongClickListener(mLongClickListener);
                            vh.sendAudio_iv.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    vh.sendAudio_ll.performLongClick();
                                    return true;
                                }
                            });
                        }

                        if (sendType == 1) {
                            vh.resend_ibtn.setVisibility(View.GONE);
                            vh.send_status_pb.setVisibility(View.GONE);

                        } else if (sendType == -1) {
                            vh.resend_ibtn.setVisibility(View.GONE);
                            vh.send_status_pb.setVisibility(View.VISIBLE);

                        } else {
                            vh.send_status_pb.setVisibility(View.GONE);
                            vh.resend_ibtn.setVisibility(View.VISIBLE);
                            vh.resend_ibtn.setOnClickListener(MessageListAdapter.this.mClickListener);
                            vh.resend_ibtn.setTag(msgBean);
                        }
                    }
                });
            }

        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);

            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.VISIBLE);

            // Reload button tagged with the position, as on other received rows.
            vh.receiveMsgReload_ibtn.setTag(position);

            vh.receiveAudioTime_tv.setText(AudioUtils.getRecordTimeShowText(duration));
            setAudioViewByDuration(vh.receiveAudio_ll, duration);
            if (MyMediaPlayer.getInstance().position == position) {
                vh.receiveAudio_iv.setImageResource(R.drawable.play_received_audio);
                receiveRecordIv = vh.receiveAudio_iv;
                animationDrawable_ = new AnimationDrawable();
                animationDrawable_ = (AnimationDrawable) vh.receiveAudio_iv.getDrawable();
                updateHandler.postDelayed(AmThread_, 150);

            } else {
                // Received voice rows start with the unread icon; showAudioSuccess swaps in the
                // read icon once the audio is ready.
                vh.receiveAudio_iv.setImageResource(R.drawable.play_unread_received_audio);

                AnimationDrawable drawable = (AnimationDrawable) vh.receiveAudio_iv.getDrawable();
                drawable.stop();

                String svrMsgId = msgBean.getSvrMsgId();
                int sendType = msgBean.getSendStatus();
                mExecutorService.processAudioMsg(svrMsgId, false, sendType, multiMedia, msgBean, vh, new AudioDownloadCallBack() {

                    @Override
                    public void downloadAudioFail(String svrMsgId, boolean isSend, int sendType) {
                        vh.receiveAudio_iv.setOnClickListener(null);
                        vh.receiveAudio_iv.setOnLongClickListener(null);
                        // A failed preparation shows the reload button, which reruns showVoiceMsg
                        // for this row, and hides the unread label.
                        vh.receiveMsgReload_ibtn.setVisibility(View.VISIBLE);
                        vh.receiveAudioReadState_tv.setVisibility(View.GONE);

                        vh.receiveMsgReload_ibtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showVoiceMsg(position, msgBean, vh);
                            }
                        });
                    }

                    @Override
                    public void showAudioSuccess(boolean isSend, int sendType, AudioBean audioBean, ViewHolder vh) {
                        vh.receiveAudio_iv.setImageResource(R.drawable.play_received_audio);
                        AnimationDrawable ad = (AnimationDrawable) vh.receiveAudio_iv.getDrawable();
                        ad.stop();
                        audioBean.setPosition(position);
                        vh.receiveAudio_iv.setTag(audioBean);
                        vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
                        vh.receiveMsgReload_ibtn.setOnClickListener(null);

                        // getMediaPlayed may return null, which counts as unplayed and shows the
                        // unread label; the result is copied into the AudioBean for the click
                        // handler.
                        if (msgBean.getMediaPlayed() != null && msgBean.getMediaPlayed()) {
                            vh.receiveAudioReadState_tv.setVisibility(View.GONE);
                            audioBean.setmPlayed(true);
                        } else {
                            vh.receiveAudioReadState_tv.setVisibility(View.VISIBLE);
                            audioBean.setmPlayed(false);
                        }
                        if (mClickListener != null) {
                            vh.receiveAudio_ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    vh.receiveAudio_iv.performClick();
                                }
                            });
                            vh.receiveAudio_iv.setOnClickListener(mClickListener);
                        }
                        if (mLongClickListener != null) {
                            vh.receiveAudio_ll.setTag(R.id.list_position, position);
                            vh.receiveAudio_ll.setTag(msgBean);
                            vh.receiveAudio_ll.setOnLongClickListener(mLongClickListener);
                            // The forwarding listener set on the next statement replaces this one,
                            // so long presses on the icon reach mLongClickListener through the
                            // container and its message tag.
                            vh.receiveAudio_iv.setOnLongClickListener(mLongClickListener);
                            vh.receiveAudio_iv.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    vh.receiveAudio_ll.performLongClick();
                                    return true;
                                }
                            });
                        }

                    }
                });

            }

        }

    }

    /**
     * Animation of the sent voice icon that is playing; AmThread starts whatever this field holds
     * when it runs, so the latest bind wins.
     */
    public AnimationDrawable animationDrawable;
    public AnimationDrawable animationDrawable_;
    /**
     * Icons of the playing rows, kept until updateHandler receives the matching finish message and
     * stops their animation.
     */
    public ImageView sendRecordIv;
    public ImageView receiveRecordIv;
    public int mFirstVisibleItem;
    public int mLastVisibleItem;



    /**
     * 显示视频消息
     *
     */
    private void showVideoMessage(final int position, final MessageInfo msgBean, final ViewHolder vh) {

        // Video bubble; loadVideoMsg sizes and loads the cover, and sent videos also show their
        // upload progress.
        showUserInfo(msgBean, vh);
        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);

            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.VISIBLE);
            vh.sendVideo_iv.setOnLongClickListener(mLongClickListener);
            vh.sendVideo_iv.setTag(R.id.msg, msgBean);
            vh.sendVideo_iv.setTag(R.id.list_position, position);
            checkSendStatus(msgBean, vh);

            loadVideoMsg(vh.sendVideo_iv, vh.sendVideo_tv, vh.resend_ibtn, msgBean, position);
            // Send status -1 replaces the play icon with the ring progress; every other status
            // shows the icon and cancels any running ring animation.
            switch (msgBean.getSendStatus()) {
                case -1:
                    vh.sendView_icon_iv.setVisibility(View.GONE);

                    vh.videoProgress.setVisibility(View.VISIBLE);

                    if (msgBean.getExtra() != null) {
                        //设置进度
                        Integer extra = (Integer) msgBean.getExtra();
                        LogUtil.Companion.i("进度           " + extra);

                        // The extra Integer packs two values: bit 10 (0x400) is the progress style
                        // and the remaining bits are the progress. Example: extra 1074 is 0x432,
                        // giving style (0x432 & 0x400) >> 10 = 1 and progress 0x432 & 0xFFFFFBFF =
                        // 0x32 = 50.
                        vh.videoProgress.setProgressStyle((extra & 0x00000400) >> 10);

                        vh.videoProgress.setProgress(extra & 0xFFFFFBFF);
                    }



                    break;
                default:
                    vh.sendView_icon_iv.setVisibility(View.VISIBLE);
                    vh.videoProgress.setVisibility(View.GONE);
                    vh.videoProgress.cancelAnimate();
                    break;

            }


        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.VISIBLE);

            vh.receiveVideo_iv.setOnLongClickListener(mLongClickListener);
            vh.receiveVideo_iv.setTag(R.id.msg, msgBean);
            vh.receiveVideo_iv.setTag(R.id.list_position, position);
            vh.receiveMsgReload_ibtn.setTag(position);
            loadVideoMsg(vh.receiveVideo_iv, vh.receiveVieo_tv, vh.receiveMsgReload_ibtn, msgBean, position);
        }

    }

    /**
     * Call-record bubble for types 36 and 37. RTC_A shows the text in one view and any other type
     * in the video view, with the text from MessageUtils.parserRtcText.
     */
    private void showRTcTextMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        showUserInfo(msgBean, vh);
        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view

            vh.sendPic_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.VISIBLE);
            if (msgBean.getMsgType().value() == Messages.MessageType.RTC_A.getNumber()) {
                vh.sendRtcText_mv.setVisibility(View.VISIBLE);
                vh.sendRtcText_mv_video.setVisibility(View.GONE);
                vh.sendRtcText_mv.setText(MessageUtils.parserRtcText(msgBean));
            } else {
                vh.sendRtcText_mv.setVisibility(View.GONE);
                vh.sendRtcText_mv_video.setVisibility(View.VISIBLE);
                vh.sendRtcText_mv_video.setText(MessageUtils.parserRtcText(msgBean));
            }
            checkSendStatus(msgBean, vh);


        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.VISIBLE);
            if (msgBean.getMsgType().value() == Messages.MessageType.RTC_A.getNumber()) {
                vh.receiveRtcText_mv.setVisibility(View.VISIBLE);
                vh.receiveRtcText_mv_video.setVisibility(View.GONE);
                vh.receiveRtcText_mv.setText(MessageUtils.parserRtcText(msgBean));
            } else {
                vh.receiveRtcText_mv.setVisibility(View.GONE);
                vh.receiveRtcText_mv_video.setVisibility(View.VISIBLE);
                vh.receiveRtcText_mv_video.setText(MessageUtils.parserRtcText(msgBean));
            }

        }
    }

    /**
     * Needs at least one media entry in the meta, whose width and height size the cover. The
     * cover's parent is a RelativeLayout, hence the type of the params.
     */
    private void loadVideoMsg(final ImageView image, final TextView timeView, final ImageButton resendBtn, final MessageInfo msgBean, int position) {
        MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
        MessageMeta.MultiMediaDescriptor multiMedia = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
        }

        // Duration label computed by TimeUtil for this message.
        timeView.setText(TimeUtil.getTimeMinSec(msgBean));
        Point maxSize = new Point(multiMedia.getWidth(), multiMedia.getHeight());
        Point size = ImageUtil.machingImageSize(maxSize.x, maxSize.y);

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layout.width = size.x;
        layout.height = size.y;
        image.setLayoutParams(layout);
        String imageMessageShowPath = VideoMessageUtil.getVideoMessageShowPath(msgBean);
        Log.i("videoMessageShowPath",imageMessageShowPath);

        RequestOptions options = new RequestOptions();
        options = options.centerCrop().override(size.x, size.y).frame(0).transform(new RoundcornerTransform(10));
        // Unlike loadImage, the failure listener returns false, so Glide handles the failure
        // itself and the listener only shows the resend or reload button. On success the button is
        // hidden for a message with send status 1.
        Glide.with(image).load(imageMessageShowPath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        resendBtn.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        if (msgBean.getSendStatus() == 1) {
                            resendBtn.setVisibility(View.GONE);
                        }

                        return false;
                    }
                }).apply(options).thumbnail(Glide.with(image).load(R.drawable.img_load_anim_new)).into(image);

        if (mClickListener != null) {
            //设置image标签
            image.setTag(R.id.list_position, position);
            image.setOnClickListener(mClickListener);
        }
    }

    /**
     * 检查发送状态
     *
     * @param msgBean 消息实体
     * @param vh      列表item V层
     * @return 消息发送状态
     */
    private int checkSendStatus(MessageInfo msgBean, ViewHolder vh) {
        // The send status drives the sent bubble's status area: -1 shows the spinner, 0 shows the
        // resend button tagged with the message when a click listener exists, and any other value
        // hides both. The status is returned as read.
        int sendStatus = msgBean.getSendStatus();
        vh.sendAction_ll.setVisibility(View.VISIBLE);

        if (-1 == sendStatus) {
            vh.send_status_pb.setVisibility(View.VISIBLE);
            vh.resend_ibtn.setVisibility(View.GONE);
        } else if (sendStatus == 0) {
            vh.send_status_pb.setVisibility(View.GONE);
            vh.resend_ibtn.setVisibility(View.VISIBLE);

            if (mClickListener != null) {
                vh.resend_ibtn.setTag(msgBean);
                vh.resend_ibtn.setOnClickListener(mClickListener);
            }
        } else {
            vh.send_status_pb.setVisibility(View.GONE);
            vh.resend_ibtn.setVisibility(View.GONE);

        }

        return sendStatus;
    }

    /**
     * 是否为发送消息
     *
     * @param msgBean 消息内容
     * @return boolean
     */
    private boolean isSendMsg(final MessageInfo msgBean) {
        // Device chats choose the side by the sending equipment, where 4 and 3 count as sent.
        // Other chats compare the sender id with mCurUserId, and an empty value on either side
        // means received.
        if (mChatType == 4) {

            return msgBean.getFromEquipment() == 4 || msgBean.getFromEquipment() == 3;
        }
        if (msgBean != null) {
            String senderId = msgBean.getFromUserId();
            if (GeneralUtils.isNotNullOrEmpty(senderId) && GeneralUtils.isNotNullOrEmpty(mCurUserId) && senderId.equals(mCurUserId)) {
                return true;
            }
        }

        return false;
    }


    /**
     * width = min + step × getAudioStep(duration), where step is a sixth of the gap rounded down.
     * Example: min 195px and max 855px give step 110, and a step count of 3 gives 525px. New
     * params replace the old ones, so margins and gravity from the XML are not kept on this view.
     */
    private void setAudioViewByDuration(LinearLayout contentView, long duration) {
        int step = (mAudioViewMaxLength - mAudioViewMinLength) / 6;
        int width = mAudioViewMinLength + (step * DensityUtil.getAudioStep((int) duration));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
    }


    /**
     * 初始化view
     *
     */
    private void findView(View convertView, ViewHolder viewHolder) {
        /* 第一层**/

        viewHolder.msgTime_tv = (TextView) convertView.findViewById(R.id.chat_item_time_tv);
        // Every sub-view is looked up once per inflated row; receive-side views are searched
        // inside recView and send-side views inside sendView.
        viewHolder.msgParent_ll = (LinearLayout) convertView.findViewById(R.id.chat_content_parent_rl);

        //系统提示msg
        viewHolder.sysNotice_tv = (TextView) convertView.findViewById(R.id.chat_item_system_info);
        viewHolder.chat_item = (CustomLinearLayout) convertView.findViewById(R.id.chat_item);
        viewHolder.mgs_merge_iv = (ImageView) convertView.findViewById(R.id.mgs_merge_iv);


        /* 第二层收到消息**/
        viewHolder.recView = convertView.findViewById(R.id.chat_receive_view);


        //接收文本消息
        viewHolder.receiveText_mv = (TextView) viewHolder.recView.findViewById(R.id.receive_content_tv);
        viewHolder.receiveHead_riv = (RoundedImageView) viewHolder.recView.findViewById(R.id.receiver_head_iv);
        //昵称信息
        viewHolder.receive_name_tv = (TextView) viewHolder.recView.findViewById(R.id.receive_name_tv);

        viewHolder.receiveText_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_text_ll);

        //接收图片消息
        viewHolder.receivePic_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_pic_msg_rl);

        //接收video消息。
        viewHolder.receiveVideo_rl = (RelativeLayout) viewHolder.recView.findViewById(R.id.receive_video_msg_rl);
        viewHolder.receiveVideo_iv = (ImageView) viewHolder.recView.findViewById(R.id.receive_video_iv);
        viewHolder.receiveVieo_tv = (TextView) viewHolder.recView.findViewById(R.id.receive_video_time_tv);
        viewHolder.receivePic_iv = (MImageView) viewHolder.recView.findViewById(R.id.receive_picture_iv);


        //接收音频消息
        viewHolder.receiveAudioParent_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_audio_parent_rl);

        viewHolder.receiveAudio_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_audio_rl);
        viewHolder.receiveAudio_iv = (ImageView) viewHolder.recView.findViewById(R.id.receive_audio_iv);
        viewHolder.receiveAudioTime_tv = (TextView) viewHolder.recView.findViewById(R.id.receice_audio_time_tv);
        viewHolder.receiveAudioReadState_tv = (TextView) viewHolder.recView.findViewById(R.id.receice_audio_read_state_tv);

        //接收文件消息
        viewHolder.rece_file_msg_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.rece_file_msg_ll);


        viewHolder.rece_other_file_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.rece_other_file_ll);

        viewHolder.rece_file_image_msg_ct = (ConstraintLayout) viewHolder.recView.findViewById(R.id.rece_file_image_msg_ct);
        viewHolder.rece_file_img_msg_content = (ImageView) viewHolder.recView.findViewById(R.id.rece_file_img_msg_content);
        viewHolder.rece_file_img_msg_name_tv = (OmitTextView) viewHolder.recView.findViewById(R.id.rece_file_img_msg_name_tv);
        viewHolder.rece_file_img_msg_size_tv = (TextView) viewHolder.recView.findViewById(R.id.rece_file_img_msg_size_tv);

        viewHolder.file_type_rece = (ImageView) viewHolder.recView.findViewById(R.id.file_type_rece);
        viewHolder.file_name_rece = (TextView) viewHolder.recView.findViewById(R.id.file_name_rece);
        viewHolder.file_size_rece = (TextView) viewHolder.recView.findViewById(R.id.file_size_rece);
        viewHolder.file_status_rece = (TextView) viewHolder.recView.findViewById(R.id.file_status_rece);


        //日程消息
        viewHolder.rece_schedule_msg_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.rece_schedule_msg_ll);
        viewHolder.rece_image_schedule_src = (ImageView) viewHolder.recView.findViewById(R.id.rece_image_schedule_src);
        viewHolder.rece_schedule_status = (TextView) viewHolder.recView.findViewById(R.id.rece_schedule_status);
        viewHolder.rece_schedule_title = (TextView) viewHolder.recView.findViewById(R.id.rece_schedule_title);
        viewHolder.rece_schedule_time = (TextView) viewHolder.recView.findViewById(R.id.rece_schedule_time);

        //link url msg
        viewHolder.rece_link_url_msg_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.rece_link_url_msg_ll);
        viewHolder.rece_link_url_image = (ImageView) viewHolder.recView.findViewById(R.id.rece_link_url_image);
        viewHolder.rece_link_url_title = (TextView) viewHolder.recView.findViewById(R.id.rece_link_url_title);
        viewHolder.rece_link_url_description = (TextView) viewHolder.recView.findViewById(R.id.rece_link_url_description);


        //引用消息
        viewHolder.receive_quote_text_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_quote_text_ll);
        viewHolder.rece_quote_tv = (TextView) viewHolder.recView.findViewById(R.id.rece_quote_tv);

        viewHolder.rece_quote_content_tv = (TextView) viewHolder.recView.findViewById(R.id.rece_quote_content_tv);


        //合并转发
        viewHolder.receive_merge_msg_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_merge_msg_ll);

        viewHolder.rece_merge_title_tv = (TextView) viewHolder.recView.findViewById(R.id.rece_merge_title_tv);

        viewHolder.rece_merge_card_msg_lin = (LinearLayout) viewHolder.recView.findViewById(R.id.merge_card_lin_rece);


        //失败重发按钮
        viewHolder.receiveMsgReload_ibtn = (ImageButton) viewHolder.recView.findViewById(R.id.receive_msg_reload_ibtn);

        /* 第三层发送消息**/

        viewHolder.sendView = convertView.findViewById(R.id.chat_send_view);

        //发送文本
        viewHolder.sendHead_riv = (RoundedImageView) viewHolder.sendView.findViewById(R.id.sender_head_iv);


        //发送文本消息
        viewHolder.sendText_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_text_ll);
        viewHolder.sendText_mv = (TextView) viewHolder.sendView.findViewById(R.id.send_content_tv);


        //图片消息
        viewHolder.sendPic_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_pic_msg_ll);
        viewHolder.sendPic_iv = (ImageView) viewHolder.sendView.findViewById(R.id.send_picture_iv);
        viewHolder.sendVideo_rl = (RelativeLayout) viewHolder.sendView.findViewById(R.id.send_video_msg_rl);
        viewHolder.videoProgress = (RingProgressBar) viewHolder.sendView.findViewById(R.id.send_video_progress);
        viewHolder.sendVideo_iv = (ImageView) viewHolder.sendView.findViewById(R.id.send_video_iv);
        viewHolder.sendView_icon_iv = (ImageView) viewHolder.sendView.findViewById(R.id.send_video_play_iv);
        viewHolder.sendVideo_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_video_time_tv);


        viewHolder.sendAudioParent_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_audio_parent_ll);
        //发送音频消息
        viewHolder.sendAudio_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_audio_ll);
        viewHolder.sendAudio_iv = (ImageView) viewHolder.sendView.findViewById(R.id.send_audio_iv);
        viewHolder.sendAudioTime_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_audio_time_tv);


        //发送状态部分
        viewHolder.sendAction_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_text_action_status_ll);
        viewHolder.resend_ibtn = (ImageButton) viewHolder.sendView.findViewById(R.id.send_text_state_ibtn);
        viewHolder.send_status_pb = (ProgressBar) viewHolder.sendView.findViewById(R.id.sending_text_state_bar);

        //发送日程消息
        viewHolder.send_schedule_msg_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_schedule_msg_ll);
        viewHolder.send_schedule_status = (TextView) viewHolder.sendView.findViewById(R.id.send_schedule_status);
        viewHolder.send_schedule_title = (TextView) viewHolder.sendView.findViewById(R.id.send_schedule_title);
        viewHolder.send_schedule_time = (TextView) viewHolder.sendView.findViewById(R.id.send_schedule_time);


        //发送linkurl消息
        viewHolder.send_link_url_msg_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_link_url_msg_ll);
        viewHolder.send_link_url_title = (TextView) viewHolder.sendView.findViewById(R.id.send_link_url_title);

        viewHolder.send_link_url_image = (ImageView) viewHolder.sendView.findViewById(R.id.send_link_url_image);
        viewHolder.send_link_url_description = (TextView) viewHolder.sendView.findViewById(R.id.send_link_url_description);

        //发送文件消息
        viewHolder.send_file_msg_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_file_msg_ll);

        viewHolder.send_other_file_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_other_file_ll);
        viewHolder.send_file_image_msg_ct = (ConstraintLayout) viewHolder.sendView.findViewById(R.id.send_file_image_msg_ct);
        viewHolder.send_file_img_msg_content = (ImageView) viewHolder.sendView.findViewById(R.id.send_file_img_msg_content);
        viewHolder.send_file_img_msg_name_tv = (OmitTextView) viewHolder.sendView.findViewById(R.id.send_file_img_msg_name_tv);
        viewHolder.send_file_img_msg_size_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_file_img_msg_size_tv);


        viewHolder.file_type_send = (ImageView) viewHolder.sendView.findViewById(R.id.file_type_send);
        viewHolder.file_name_send = (TextView) viewHolder.sendView.findViewById(R.id.file_name_send);
        viewHolder.file_size_send = (TextView) viewHolder.sendView.findViewById(R.id.file_size_send);
        viewHolder.file_status_send = (TextView) viewHolder.sendView.findViewById(R.id.file_status_send);

        //发送引用消息
        viewHolder.send_quote_text_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_quote_text_ll);
        viewHolder.send_quote_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_quote_tv);
        viewHolder.send_quote_content_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_quote_content_tv);


        //合并转发
        viewHolder.send_merge_msg_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_merge_msg_ll);

        viewHolder.send_merge_title_tv = (TextView) viewHolder.sendView.findViewById(R.id.send_merge_title_tv);

        viewHolder.send_merge_card_msg_lin = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_merge_card_lin);

        viewHolder.rece_view_replay_lin = (LinearLayout) viewHolder.recView.findViewById(R.id.rece_view_replay_lin);

        viewHolder.send_view_replay_lin = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_view_replay_lin);

        /*rtc消息**/

        //发送rtc消息
        viewHolder.sendRtcText_ll = (LinearLayout) viewHolder.sendView.findViewById(R.id.send_rtc_text_ll);
        viewHolder.sendRtcText_mv = (TextView) viewHolder.sendView.findViewById(R.id.send_rtc_content_tv);
        viewHolder.sendRtcText_mv_video = (TextView) viewHolder.sendView.findViewById(R.id.send_rtc_content_tv_video);

        viewHolder.receiveRtcText_ll = (LinearLayout) viewHolder.recView.findViewById(R.id.receive_rtc_text_ll);
        viewHolder.receiveRtcText_mv = (TextView) viewHolder.recView.findViewById(R.id.receive_rtc_content_tv);
        viewHolder.receiveRtcText_mv_video = (TextView) viewHolder.recView.findViewById(R.id.receive_rtc_content_tv_video);


        // Stored last so getView can reuse the holder for recycled rows.
        convertView.setTag(viewHolder);

    }


    /**
     * Observer callback from DataWatcher. ObserverMessage carries single new or changed messages,
     * MsgListPos carries whole pages, and LoadOriginalMsg reports finished original images; events
     * for other chats are ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof ObserverMessage) {

            ObserverMessage observerMessage = (ObserverMessage) arg;
            String chatId = observerMessage.getmChatId();
            //判断当前消息是否为本聊天
            if (!mChatId.equals(chatId)) {
                return;
            }
            int mType = observerMessage.getmType();

            switch (mType) {
                case 0:
                    //添加单条消息
                    l.i("MessageListAdapter：" + observerMessage.getMsg().getMessage() + "msgid:" + observerMessage.getMsg().getSvrMsgId());
                    // The new message is not added here. It is posted to updateHandler with a 500
                    // ms delay, and WHAT_LV_KEEP_NORMAL adds it on the handler's thread.
                    Message message = new Message();
                    message.obj = observerMessage.getMsg();
                    message.what = HandlerMsg.WHAT_LV_KEEP_NORMAL;
                    updateHandler.sendMessageDelayed(message, 500);


                    break;
                case 1:
                    //更新单条消息。
                    l.i("更新MessageListAdapter：" + observerMessage.getMsg().getMessage() + "msgid:" + observerMessage.getMsg().getSvrMsgId());
                    MessageInfo messageInfo = observerMessage.getMsg();
                    // Revoked messages replace their list entry and re-sort first, so the rebind
                    // that follows finds the new version at its sorted index.
                    if (messageInfo.getMsgType() == MTMessageType.REVOKE_MESSAGE || messageInfo.getMsgType() == MTMessageType.SELF_REVOKE_MESSAGE) {
                        //更新消息list。
                        updateMessageList(messageInfo);
                    }

                    // getSendMessageIndex copies the new send status and meta onto the list entry,
                    // then the visible row is rebound.
                    updateSingleView(messageInfo, HandlerMsg.WHAT_UPDATE_MSG_STATUS);
                    break;
                default:
                    break;
            }

        } else if (arg instanceof MsgListPos) {
            MsgListPos msgListPos = (MsgListPos) arg;
            String chatId = msgListPos.getmChatId();
            //判断消息列表响应是不是本聊天
            if (!mChatId.equals(chatId)) {
                l.i(TAG + " Observable MsgListPos update return, mChatId not correct.");
                return;
            }
            //通知下拉刷新结束。
            mRefrshCallBack.refreshFinish();
            // refreshFinish has already run at this point, so the pull-to-refresh indicator stops
            // even when the page is empty.
            int pos = msgListPos.getPos();
            switch (pos) {
                case 0:

                    //根据消息列表进行刷新，显示。
                    l.i(TAG + " Observable MsgListPos update , MsgListPos.POS_FIRST .");
                    int msgSize = msgListPos.getMsgList().size();
                    if (msgSize > 0) {
                        // A page of exactly 20 tells the screen another older page may exist; 13
                        // messages, or any other positive count, ends paging, and so does an empty
                        // page.
                        if (msgSize == 20) {
                            mRefrshCallBack.nextRefresh(true);
                        } else {
                            mRefrshCallBack.nextRefresh(false);
                        }
                        List<MessageInfo> messageInfos = MessageUtils.checkMultipleMessageList(msgListPos.getMsgList());

                        addItemMsgListToFirst(messageInfos);
                        //刷新整体ui界面。

                        notifyDataSetChanged();
                        // The keyboard flag is set to true (absorbed on the first call), then the
                        // selection is moved by the page size so the message that was on top stays
                        // in view.
                        setNotRefreshKeyBoardVisiable(true);
                        Message message1 = updateHandler.obtainMessage();
                        message1.what = HandlerMsg.WHAT_LV_SET_SELECTION;
                        message1.arg1 = messageInfos.size();

                        updateHandler.sendMessage(message1);
                    } else {
                        mRefrshCallBack.nextRefresh(false);
                    }
                    break;
                case 2:
                    //根据消息列表进行刷新，显示。
                    l.i(TAG + " Observable MsgListPos update , MsgListPos.NEW_LIST .");
                    // A replacement list. The empty message sent next carries no obj, so the
                    // handler's addMsg(null) only swaps the list back into view.
                    setData(msgListPos.getMsgList());
                    updateHandler.sendEmptyMessage(HandlerMsg.WHAT_LV_KEEP_NORMAL);
                    break;
                default:

                    break;
            }


        } else if (arg instanceof LoadOriginalMsg) {
            LoadOriginalMsg loadOriginalMsg = (LoadOriginalMsg) arg;

            String mSvrMsgId = loadOriginalMsg.getServerMsgId();
            // Only type 1 events with a server id refresh the matching picture row.
            if (GeneralUtils.isNotNullOrEmpty(mSvrMsgId) && loadOriginalMsg.getmType() == 1) {
                updateLoadOriginalByServerMsgId(mSvrMsgId);
            }
        }


    }

    /**
     * 更新消息列表。
     */
    private void updateMessageList(MessageInfo messageInfo) {
        // Drops every entry with this server id through the iterator, which avoids
        // ConcurrentModificationException, then adds the new version and sorts so it sits at its
        // timestamp.
        if (messageInfo != null) {

            Iterator<MessageInfo> infoIterator = mMsgList.iterator();
            while (infoIterator.hasNext()) {
                MessageInfo messageInfoTemp = infoIterator.next();
                if (messageInfoTemp.getSvrMsgId() != null && messageInfoTemp.getSvrMsgId().equals(messageInfo.getSvrMsgId())) {
                    infoIterator.remove();

                }
            }
            mMsgList.add(messageInfo);
            Collections.sort(mMsgList, msgComparator);

            notifyDataSetChanged();

        }
    }

    /**
     * Orders by ascending timestamp, and a null on either side compares as equal. Example: 1000
     * against 2000 gives -1, so the older message comes first.
     */
    public static class MessageVMComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 != null && o2 != null) {
                MessageInfo s1 = (MessageInfo) o1;
                MessageInfo s2 = (MessageInfo) o2;
                long s1Timestamp = s1.getTimestamp();
                long s2Timestamp = s2.getTimestamp();
                return Long.compare(s1Timestamp, s2Timestamp);
            } else {
                return 0;
            }
        }
    }

    /**
     * Finds the first entry with the same server id and, as a side effect, copies the new send
     * status and meta onto that entry before returning its index; returns -1 when there is no
     * match or msgBean is null.
     */
    private int getSendMessageIndex(MessageInfo msgBean) {
        if (msgBean == null) {
            return -1;
        }
        if (mMsgList != null && !mMsgList.isEmpty()) {

            for (int index = 0; index < mMsgList.size(); index++) {
                MessageInfo messageVM = getItem(index);

                if (messageVM != null && messageVM.getSvrMsgId() != null) {
                    String messageServerId = messageVM.getSvrMsgId();
                    String messageLocalId = msgBean.getSvrMsgId();
                    if (messageVM != null && messageServerId.equals(messageLocalId)) {
                        messageVM.setSendStatus(msgBean.getSendStatus());
                        messageVM.setMsgMeta(msgBean.getMsgMeta());
                        return index;
                    }

                }
            }
        }

        return -1;


    }

    /**
     * 只更新一条消息。
     *
     */
    public void updateSingleView(MessageInfo msgBean, int what) {
        // Updates the model and then the row, but only when the row is visible; off-screen rows
        // pick up the change on their next getView.
        if (mMsgList != null && !mMsgList.isEmpty()) {

            int index = getSendMessageIndex(msgBean);
            updateSingleViewByIndex(msgBean, index, what);
        }

    }

    /**
     * 当原图更新的时候，更新列表中的图片消息。
     *
     * @param svrMsgId
     */
    protected void updateLoadOriginalByServerMsgId(String svrMsgId) {
        // Finds the row by server id and rebinds it as a picture.
        if (mMsgList != null && !mMsgList.isEmpty()) {

            if (GeneralUtils.isNullOrEmpty(svrMsgId)) {
                return;
            }

            UpdateMsgViewBean bean = getBeanAndIndex(svrMsgId);
            if (bean == null) {
                //没有取到消息信息.
                return;
            }

            updateSingleViewByIndex(bean.getMsg(), bean.getIndex(), HandlerMsg.WHAT_UPDATE_MSG_ORIGINAL_FILE);
        }

    }

    /**
     * 通过fileId更新view
     *
     */
    public void updateSingleViewByFileId(String fileId) {
        // Finds a file row by file id and rebinds its file bubble, for example after a transfer
        // has finished.
        if (mMsgList != null && !mMsgList.isEmpty()) {

            if (GeneralUtils.isNullOrEmpty(fileId)) {
                return;
            }

            UpdateMsgViewBean bean = getBeanAndIndexByFileId(fileId);
            if (bean == null) {
                //没有取到消息信息.
                return;
            }

            updateSingleViewByIndex(bean.getMsg(), bean.getIndex(), 115);
        }
    }


    /**
     * Returns the first entry whose server id equals serverMsgId together with its index, or null
     * when there is none.
     */
    private UpdateMsgViewBean getBeanAndIndex(String serverMsgId) {
        UpdateMsgViewBean bean = null;
        if (mMsgList != null && !mMsgList.isEmpty()) {
            for (int i = 0; i < mMsgList.size(); i++) {
                MessageInfo msg = getItem(i);
                if (msg != null && !GeneralUtils.isNullOrEmpty(msg.getSvrMsgId())) {
                    if (serverMsgId.equals(msg.getSvrMsgId())) {
                        //是需要更新的消息
                        bean = new UpdateMsgViewBean(i, msg);
                        break;
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Type 7 rows match on the first media entry's fileId and type 20 rows on its recordId; other
     * types are skipped, and the first match wins.
     */
    private UpdateMsgViewBean getBeanAndIndexByFileId(String fileId) {
        UpdateMsgViewBean bean = null;
        if (mMsgList != null && !mMsgList.isEmpty()) {
            for (int i = 0; i < mMsgList.size(); i++) {
                MessageInfo msg = getItem(i);
                int msgType = msg.getMsgType().value();
                if (msg != null && !GeneralUtils.isNullOrEmpty(msg.getSvrMsgId())) {

                    if (msgType == 7 || msgType == 20) {
                        MessageMeta meta = GsonHelper.toType(msg.getMsgMeta(), MessageMeta.class);

                        MessageMeta.MultiMediaDescriptor multiMedia = null;
                        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();

                        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

                            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
                        }
                        if (multiMedia != null) {
                            if (msgType == 7) {
                                if (fileId.equals(multiMedia.getFileId())) {
                                    //是需要更新的消息
                                    bean = new UpdateMsgViewBean(i, msg);
                                    break;
                                }
                            } else if(msgType == 20) {
                                if (fileId.equals(multiMedia.getRecordId())) {
                                    //是需要更新的消息
                                    bean = new UpdateMsgViewBean(i, msg);
                                    break;
                                }
                            }

                        }
                    }

                }
            }
        }
        return bean;
    }


    /**
     * 根据index更新单条消息
     *
     */
    protected void updateSingleViewByIndex(MessageInfo msgBean, final int index, int what) {
        // Rebinds one row in place without notifyDataSetChanged. The adapter index is shifted by
        // one for the header before the child lookup: with first visible position 5, firstIndex is
        // 4 and index 7 maps to child 3. Rows outside the visible range return without work.
        if (index < 0) {
            return;
        }

        //+-1 是因为listView添加了头引用
        int firstIndex = mListView.getFirstVisiblePosition() - 1;
        int lastIndex = mListView.getLastVisiblePosition() - 1;
        int newPosition = index - firstIndex;
        if (newPosition < 0 || index > lastIndex) {

            return;
        }

        View view = mListView.getChildAt(newPosition);
        if (view == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            return;
        }

        switch (what) {
            // Full rebind of the content, but not of the time header.
            case HandlerMsg.WHAT_UPDATE_MSG_STATUS:
                l.i("WHAT_UPDATE_MSG_STATUS：" + msgBean.getSendStatus());
                //更新单条消息状态
                processMsgData(index, msgBean, viewHolder);

                break;

            case HandlerMsg.WHAT_UPDATE_MSG_ORIGINAL_FILE://更新图片消息
                showPicMsg(index, msgBean, viewHolder);
                break;
            // Audio played: only the unread label is hidden.
            case HandlerMsg.WHAT_UPDATE_AUDIO_PLAYED:
                //更新音频消息播放状态
                viewHolder.receiveAudioReadState_tv.setVisibility(View.GONE);
                break;
            // Code 115 comes from updateSingleViewByFileId and 116 from setMergeStatusByPosition.
            case 115:
                //更新文件消息状态
                showFileMsg(index, msgBean, viewHolder);
                break;

            case 116:
                processMergeStatus(index, msgBean, viewHolder);

                break;


            default:
                break;
        }

    }

    /**
     * 判断列表是否滚动到最后。
     *
     */
    public boolean isMoveToLast() {
        // True when the last visible position equals getCount or getCount + 1, the extra one
        // allowing for the header. Example: with 30 messages, a last visible position of 30 or 31
        // counts as the bottom. A single message, or a single visible row, returns false.
        if (mMsgList != null && !mMsgList.isEmpty()) {
            if (getCount() == 1) {
                return false;//屏蔽重新显示内容只有一条数据时界面的滚动
            }
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
            if (first == last) {
                return false;
            }

            if (last == getCount() || last == getCount() + 1 /*+1是头pading*/) {
                //回到底部
                return true;
            }
        }
        return false;

    }


    /**
     * 获取文件下载状态
     *
     */
    public String getDonwLoadStatus(MessageInfo messageInfo) {

        // Returns the stored transfer status for the first media entry, or null when none is
        // known. An upload record wins; next come the download records, by file id and server id
        // for types 0 and 4 and by chat id and record id for the others. Last, a matching file
        // already in the download folder counts as downloaded.
        MessageMeta meta = GsonHelper.toType(messageInfo.getMsgMeta(), MessageMeta.class);
        MessageMeta.MultiMediaDescriptor multiMedia = null;
        MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
        if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {

            multiMedia = (MessageMeta.MultiMediaDescriptor) customMeta.getMultiMedias().get(0);
        }


        String fileStatus = null;
        if (multiMedia != null) {

            String tempId = null;
            // Upload records are keyed by recordId in type 1 and by fileId in the others.
            if (mChatType != 1) {
                tempId = multiMedia.getFileId();
            } else {
                tempId = multiMedia.getRecordId();
            }
            if (MTCoreData.getDefault().judgeFileIsExist(mCurUserId, tempId)) {
                fileStatus = MTCoreData.getDefault().findUploadFileByTempId(mCurUserId, tempId).getFileStatus();
                return fileStatus;
            }

            if (mChatType == 0) {
                fileStatus = MTCoreData.getDefault().findDownLoadFileStatus(mCurUserId, multiMedia.getFileId(), messageInfo.getSvrMsgId());
            } else if (mChatType == 4) {
                fileStatus = MTCoreData.getDefault().findDownLoadFileStatus(mCurUserId, multiMedia.getFileId(), messageInfo.getSvrMsgId());
            } else {
                fileStatus = MTCoreData.getDefault().findDownLoadGroupFileStatus(mCurUserId, mChatId, multiMedia.getRecordId());
            }
        }


        if (GeneralUtils.isNull(fileStatus)) {
            String filePath = "";
            if (multiMedia != null) {
                if (mChatType == 0) {
                    filePath = multiMedia.getFileId() + multiMedia.getFileName();
                } else if (mChatType == 4) {
                    filePath = multiMedia.getFileId() + multiMedia.getFileName();
                } else {
                    filePath = multiMedia.getRecordId() + multiMedia.getFileName();
                }


            }
            // The expected path is the external storage root, then the download folder, then the
            // id and the file name joined with nothing between, so id f1 and name a.txt give
            // f1a.txt. Only a file whose length equals the media size counts.
            String downloadPath = Environment
                    .getExternalStorageDirectory().getPath() + "/Focus/inner/download/" + filePath;
            File downloadFile = new File(downloadPath);
            if (multiMedia != null && downloadFile.exists() && downloadFile.length() == multiMedia.getSize().intValue()) {
                fileStatus = FileDowmloadCode.DOWNLOADED.getCode() + "";
            }
        }

        return fileStatus;

    }

    /**
     * Scratch value for showFileMsg, holding the status of the row being bound.
     */
    private String donwLoadStatus;

    /**
     * 首次调用只清除首次标记，之后记录键盘是否弹起。
     */
    public void setNotRefreshKeyBoardVisiable(boolean isKeyBoardVisible) {
        // Every caller in this file passes true, so once the first call has cleared
        // isFirstAdapter, any later call marks the keyboard as shown and displayPic then downloads
        // every row.
        if (isFirstAdapter) {
            isFirstAdapter = false;
        } else {
            this.isKeyBoardVisible = isKeyBoardVisible;
        }


    }

    /**
     * 显示本地搜索消息
     *
     * @param messages 获取的指定消息数
     */
    public void onAddListMsgToAdapter(List<MessageInfo> messages, String chatId) {
        // Same steps as a MsgListPos page at position 0 but without the paging callbacks; messages
        // must not be null.
        l.i("WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCHonAddListMsgToAdapter 1" + messages.size());


        List<MessageInfo> messageInfos = MessageUtils.checkMultipleMessageList(messages);
        l.i("WHAT_ADD_MSG_LIST_TO_FIRST_FOR_LOCLASEARCHonAddListMsgToAdapter 2" + messageInfos.size());


        addItemMsgListToFirst(messageInfos);
        //刷新整体ui界面。

        notifyDataSetChanged();
        setNotRefreshKeyBoardVisiable(true);
        Message message1 = updateHandler.obtainMessage();
        message1.what = HandlerMsg.WHAT_LV_SET_SELECTION;
        message1.arg1 = messageInfos.size();

        updateHandler.sendMessage(message1);

    }

    /**
     * 撤回消息的类型判断
     *
     * @param msgBean
     * @return
     */
    public boolean judgeRevokeMsgType(MessageInfo msgBean) {

        // Decides whether a self-revoked message may be re-edited. Pictures (tag anywhere in the
        // text), videos, voice and files (tag equal to the whole text), group shared files and
        // merged forwards return false; any other message returns true.
        String msgValue = msgBean.getMessage();
        if (msgValue.contains(MTRuntime.getPicTag())) {//图片
            return false;
        }

        if (msgValue.equals(MTRuntime.getVideoTag())) {//视频
            return false;
        }

        if (msgValue.equals(MTRuntime.getVoiceTag())) {//语音
            return false;
        }

        if (msgValue.equals(MTRuntime.getFileTag())) {//文件
            return false;
        }

        Integer mediaType = MessageInfoUtil.getMessgaMediaType(msgBean);
        if (mediaType != null) {
            if (mediaType == MutilMediaType.GROUP_SHARED_FILE.value()) {
                //群共享
                return false;
            }

        }
        MessageMeta msgMeta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
        if (msgMeta.isMergeMsg()) {
            //合并转发。
            return false;
        }


        return true;


    }

    /**
     * 消息撤回重编辑实现方法。
     */
    public void setSpannableText(ViewHolder vh, MessageInfo msgBean) {

        // Makes the last four characters of the revoke tip clickable. Example: a tip of 12
        // characters gets the span on indices 8 to 12. The resource text must have at least four
        // characters, or setSpan throws.
        SpannableString spannableString = new SpannableString(mContext.getString(R.string.tm_sdk_revoke_msg_tip_list));

        String spanString = spannableString.toString();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (msgReEditCallBack != null) {
                    msgReEditCallBack.reEditRevokeMsg(msgBean);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(mContext, R.color.app_main_color));
            }
        };
        // A click calls reEditRevokeMsg only when a callback was set through setMsgReEditCallBack;
        // the span is drawn without underline in app_main_color.
        spannableString.setSpan(clickableSpan, spanString.length() - 4, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the TextView deliver taps to the ClickableSpan, and a
        // transparent highlight hides the press colour.
        vh.sysNotice_tv.setMovementMethod(LinkMovementMethod.getInstance());
        vh.sysNotice_tv.setHighlightColor(Color.TRANSPARENT);
        vh.sysNotice_tv.setText(spannableString);

    }

    /**
     * The same callback is also used by processMergeStatus, whose touch listener reports ACTION_UP
     * through onTouchForChat.
     */
    public void setMsgReEditCallBack(MsgReEditCallBack msgReEditCallBack) {
        this.msgReEditCallBack = msgReEditCallBack;
    }


    /**
     * Created with the no-argument Handler constructor, so messages run on the Looper of the
     * thread that built the adapter; update's new-message path and the paging scroll go through
     * here.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerMsg.WHAT_LV_KEEP_NORMAL:
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    // Checked before the new message is added, so a reader already at the bottom
                    // is kept there; otherwise the message is added without scrolling.
                    if (isMoveToLast()) {
                        //在最下面
                        MessageInfo info = (MessageInfo) msg.obj;

                        addMsg(info);

                        notifyDataSetChanged();

                        l.i("MessageListAdapter：notifyDataSetChanged isMoveToLast");
                        mListView.setSelection(130);

                        // A second selection 800 ms later, after the ListView has laid out the new
                        // row.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.setSelection(mListView.getBottom());
                            }
                        }, 800);

                    } else {

                        MessageInfo info = (MessageInfo) msg.obj;

                        addMsg(info);
                        l.i("MessageListAdapter：notifyDataSetChanged TRANSCRIPT_MODE_NORMAL");
                        setNotRefreshKeyBoardVisiable(true);
                        notifyDataSetChanged();
                        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);


                    }

                    break;

                case HandlerMsg.WHAT_LV_SCROLL_TO_BOTTOM:
                    mListView.setSelection(mListView.getBottom());
                    mListView.setSelection(130);
                    break;

                case HandlerMsg.WHAT_LV_SET_SELECTION:
                    // After k older messages are prepended, the message that was on top sits at
                    // adapter index k, which is list position k + 1 with the header. Example: 20
                    // prepended selects 21, then WHAT_LV_SCROOL scrolls 20 px back toward the top
                    // over 20 ms so part of the loaded page shows above it.
                    int size = msg.arg1;
                    mListView.setSelection(size + 1);
                    updateHandler.sendEmptyMessage(HandlerMsg.WHAT_LV_SCROOL);
                    break;

                case HandlerMsg.WHAT_LV_SCROOL:
                    //显示item为第一个
                    mListView.smoothScrollBy(-20, 20);
                    break;

                // Ends the sent voice animation: the static icon source is set again, its
                // animation stopped, and the reference cleared so a later finish message does
                // nothing.
                case HandlerMsg.WHAT_SEND_AUDIO_ANIM_FINISH://关闭录音声音的动画
                    if (sendRecordIv != null) {
                        sendRecordIv.setImageResource(R.drawable.play_sended_audio);
                        AnimationDrawable as = (AnimationDrawable) sendRecordIv.getDrawable();
                        as.stop();
                        sendRecordIv = null;

                    }
                    break;

                case HandlerMsg.WHAT_RECEIVE_AUDIO_ANIM_FINISH:
                    if (receiveRecordIv != null) {
                        receiveRecordIv.setImageResource(R.drawable.play_received_audio);
                        AnimationDrawable as = (AnimationDrawable) receiveRecordIv.getDrawable();
                        as.stop();
                        receiveRecordIv = null;

                    }
                    break;
                default:
                    break;

            }

        }

    };


    /**
     * Posted 150 ms after showVoiceMsg binds the playing row; it starts whatever animationDrawable
     * holds when it runs.
     */
    public Runnable AmThread = new Runnable() {
        @Override
        public void run() {
            if (animationDrawable != null) {
                animationDrawable.start();
            }

        }
    };


    /**
     * Counterpart of AmThread for received voice rows, reading animationDrawable_.
     */
    public Runnable AmThread_ = new Runnable() {
        @Override
        public void run() {
            if (animationDrawable_ != null) {
                animationDrawable_.start();
            }

        }
    };


    /**
     * Keeps the caller's list object itself, so the clear in showAndDisMergeFlag also empties that
     * list.
     */
    public void setPosSelect(List<String> posSelect) {
        this.posSelect = posSelect;
    }


    /**
     * 显示和消失合并转发按钮。
     */
    public void showAndDisMergeFlag(boolean showflag) {
        // Switching merge mode on or off drops the selection and redraws every row.
        this.showMergeFlag = showflag;
        posSelect.clear();
        notifyDataSetChanged();

    }

    /**
     * 展示合并转发状态图标。
     */
    private void processMergeStatus(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        vh.mgs_merge_iv.performClick();
        // The check icon is tagged with the message for whoever handles clicks on it.
        vh.mgs_merge_iv.setTag(msgBean);

        // In merge mode chat_item intercepts the row's touches and sends clicks to mClickListener
        // with the position and the message as tags. Schedule and call records cannot be picked,
        // and neither can messages whose send status is not 1; INVISIBLE keeps their icon's space
        // so the bubbles stay aligned.
        if (showMergeFlag) {
            vh.chat_item.setmIsIntercept(true);
            //展示复选图标。
            if (msgBean.getMsgType() == MTMessageType.SCHEDULE_MESSAGE
                    || msgBean.getMsgType() == MTMessageType.RTC_A
                    || msgBean.getMsgType() == MTMessageType.RTC_V) {
                vh.mgs_merge_iv.setVisibility(View.INVISIBLE);

            } else {
                vh.mgs_merge_iv.setVisibility(View.VISIBLE);
                vh.chat_item.setOnClickListener(mClickListener);
                vh.chat_item.setTag(R.id.list_position, position);
                vh.chat_item.setTag(msgBean);

                int sendStatus = msgBean.getSendStatus();
                if (sendStatus != 1) {
                    vh.mgs_merge_iv.setVisibility(View.INVISIBLE);
                }
            }


            // Selection is by server id, so it survives rebinding and shifts of the list.
            if (posSelect.contains(msgBean.getSvrMsgId())) {
                vh.mgs_merge_iv.setImageResource(R.drawable.msg_choose);
            } else {
                vh.mgs_merge_iv.setImageResource(R.drawable.msg_unchoose);

            }

        } else {
            // Outside merge mode the row click is removed and a touch listener reports each
            // ACTION_UP to the re-edit callback; it returns false so the touch still reaches the
            // bubbles.
            vh.chat_item.setmIsIntercept(false);

            vh.mgs_merge_iv.setVisibility(View.GONE);

            vh.chat_item.setOnClickListener(null);
            vh.chat_item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (msgReEditCallBack != null) {
                            msgReEditCallBack.onTouchForChat();
                        }
                    }
                    return false;
                }
            });
            //不复选。
            vh.mgs_merge_iv.setImageResource(R.drawable.msg_unchoose);


        }
    }

    /**
     * Redraws only the check icon of one visible row after its selection changed.
     */
    public void setMergeStatusByPosition(int position) {
        MessageInfo messageInfo = getItem(position);
        updateSingleViewByIndex(messageInfo, position, 116);
    }

    /**
     * 显示引用消息。
     */
    private void showQuoteMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Quote bubble. The quoted message id comes from the meta's reid; when present, the
        // container gets tags and listeners and the header line from dealWithQuote. The reply text
        // itself is set in every case.
        showUserInfo(msgBean, vh);


        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.VISIBLE);
            vh.sendVideo_rl.setVisibility(View.GONE);

            String reId = "";
            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            if (customMeta != null && customMeta.getReid() != null) {
                reId = customMeta.getReid();

            }

            if (GeneralUtils.isNotNullOrEmpty(reId)) {
                vh.send_quote_text_ll.setTag(msgBean);
                vh.send_quote_text_ll.setTag(R.id.list_position, position);
                if (mClickListener != null) {

                    vh.send_quote_text_ll.setOnClickListener(mClickListener);
                }
                if (mLongClickListener != null) {

                    // Forwards a long press on the content to the container; returning false
                    // leaves the event unconsumed, unlike the forwarding listeners in showTextMsg,
                    // which return true.
                    vh.send_quote_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            vh.send_quote_text_ll.performLongClick();
                            return false;
                        }
                    });
                    vh.send_quote_text_ll.setOnLongClickListener(mLongClickListener);

                }
                vh.send_quote_tv.setText(dealWithQuote(reId));
            }

            DealTxtUtils.newInstans(mContext).getClickableSpan(vh.send_quote_content_tv, MessageUtils.getMemberFilterString(msgBean), mSpanPhoneLinkCallBack);

            checkSendStatus(msgBean, vh);

        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.VISIBLE);

            String reId = "";
            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            if (customMeta != null && customMeta.getReid() != null) {
                reId = customMeta.getReid();

            }
            if (GeneralUtils.isNotNullOrEmpty(reId)) {
                vh.receive_quote_text_ll.setTag(msgBean);
                vh.receive_quote_text_ll.setTag(R.id.list_position, position);
                if (mClickListener != null) {
                    vh.receive_quote_text_ll.setOnClickListener(mClickListener);

                }
                if (mLongClickListener != null) {
                    vh.rece_quote_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            vh.receive_quote_text_ll.performLongClick();
                            return false;
                        }
                    });
                    vh.receive_quote_text_ll.setOnLongClickListener(mLongClickListener);

                }


                vh.rece_quote_tv.setText(dealWithQuote(reId));
            }
            DealTxtUtils.newInstans(mContext).getClickableSpan(vh.rece_quote_content_tv, MessageUtils.getMemberFilterString(msgBean), mSpanPhoneLinkCallBack);

        }

    }

    /**
     * 处理引用消息。
     */
    public String dealWithQuote(String svrMsgId) {
        // Builds the quote header: 「回复, the quoted sender's name, a full-width colon and a preview
        // of the quoted message. Type 0 reads the personal message store and type 1 the group
        // store; any other type or a missing message gives an empty string. Example: sender A and
        // quote text hi give 「回复 A：hi.
        if (mChatType == 0) {
            String userId = DataWatcher.getInstance().getUserId();
            PersonMessage personMessage = MTCoreData.getDefault().findPersonMsgByMsgId(userId, svrMsgId);
            if (personMessage != null) {
                MessageInfo messageInfo = Pb2DbBean.friendDBToMesssageVM(personMessage);
                StringBuilder builder = new StringBuilder();
                builder.append("「回复 ");
                String userId1 = messageInfo.getFromUserId();
                String name = processUserName(userId1);

                builder.append(name + "：");
                builder.append(MessageUtils.getQuoteMsgText(messageInfo));
                return builder.toString();

            }


        } else if (mChatType == 1) {
            String userId = MTCoreData.getDefault().getUserid();
            GroupMessageDB groupMessageDB = MTCoreData.getDefault().findGroupMsgByMsgId(userId, mChatId, svrMsgId);
            if (groupMessageDB != null) {
                MessageInfo messageInfo = Pb2DbBean.groupDBToMesssageVM(groupMessageDB);
                StringBuilder builder = new StringBuilder();
                builder.append("「回复 ");
                String userId1 = messageInfo.getFromUserId();
                String name = processUserName(userId1);

                builder.append(name + "：");
                builder.append(MessageUtils.getQuoteMsgText(messageInfo));
                return builder.toString();

            }


        }

        return "";
    }

    /**
     * 显示用户名。
     */

    public String processUserName(String userId) {
        // Type 0 turns the own id into the account name. Otherwise the map entry is used, and a
        // missing entry falls back to the friend store without caching the result. An id found
        // nowhere gives an empty name, and userId must not be null in type 0 chats.
        ChatUserInfoBean chatUserInfoBean = mChatUserMap.get(userId);
        if (mChatType == 0 && userId.equals(DataWatcher.getInstance().getUserId())) {
            return ShowNameUtils.showAccountName(MTCoreData.getDefault().getCurrentAccount());
        } else if (chatUserInfoBean == null || GeneralUtils.isNullOrEmpty(chatUserInfoBean.getChatUserId())) {
            FriendModel fm = MTCoreData.getDefault().getFriendModelByfid(userId);
            if (fm == null || GeneralUtils.isNull(fm.getFriend())) {
                return "";
            } else {
                //是好友
                FriendInfoVM friendVM = ModelUtils.transModleToFriendVM(fm);
                chatUserInfoBean = new ChatUserInfoBean(friendVM);

                return chatUserInfoBean.getChatUserName();
            }
        } else {
            //聊天对象信息本地存在
            return chatUserInfoBean.getChatUserName();
        }

    }

    /**
     * 获取合并转发信息。
     */

    public MessageMeta.MergeMsgBean processMergeBean(MessageInfo messageInfo) {
        // Returns an empty bean when the sender is not in mChatUserMap. The name comes from
        // processMergeUserName, except for the own id, which uses the account name. The head type
        // is parsed with Integer.valueOf, so a non-numeric type throws NumberFormatException.
        MessageMeta.MergeMsgBean mergeMsgBean = new MessageMeta.MergeMsgBean();

        String userId = messageInfo.getFromUserId();

        ChatUserInfoBean chatUserInfoBean = mChatUserMap.get(userId);
        String userName = "";
        if (chatUserInfoBean == null) {
            return mergeMsgBean;
        } else {
            //聊天对象信息本地依然存在


            userName = processMergeUserName(userId);
            String chatUserHeadType = chatUserInfoBean.getChatUserHeadType();
            String chatUserHeadId = chatUserInfoBean.getChatUserHeadId();


            if (userId.equals(DataWatcher.getInstance().getUserId())) {
                mergeMsgBean.setFromName(ShowNameUtils.showAccountName(MTCoreData.getDefault().getCurrentAccount()));
            } else {
                mergeMsgBean.setFromName(userName);
            }
            mergeMsgBean.setFromHeadId(chatUserHeadId);
            mergeMsgBean.setFromHeadType(Integer.valueOf(chatUserHeadType));
            mergeMsgBean.setMsgId(messageInfo.getSvrMsgId());

        }


        return mergeMsgBean;

    }

    /**
     * 显示合并转发消息。
     */
    private void showMergeMsg(final int position, final MessageInfo msgBean, final ViewHolder vh) {

        // Merged-forward bubble: the descriptor's title plus up to three preview lines from
        // processMergeCardMsg.
        showUserInfo(msgBean, vh);


        if (isSendMsg(msgBean)) {
            //set invisible send left
            vh.recView.setVisibility(View.GONE);

            //set visible send views
            vh.sendView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.sendPic_ll.setVisibility(View.GONE);
            vh.sendAudioParent_ll.setVisibility(View.GONE);
            vh.send_file_msg_ll.setVisibility(View.GONE);
            vh.send_schedule_msg_ll.setVisibility(View.GONE);
            vh.sendText_ll.setVisibility(View.GONE);
            vh.sendRtcText_ll.setVisibility(View.GONE);
            vh.send_link_url_msg_ll.setVisibility(View.GONE);
            vh.send_quote_text_ll.setVisibility(View.GONE);
            vh.sendVideo_rl.setVisibility(View.GONE);
            vh.send_merge_msg_ll.setVisibility(View.VISIBLE);

            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.MergeMsgDescriptor mergeMsgDescriptor = null;
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            if (customMeta != null && customMeta.getMsgDescriptor() != null) {
                mergeMsgDescriptor = customMeta.getMsgDescriptor();
            }

            if (mergeMsgDescriptor != null) {
                vh.send_merge_msg_ll.setTag(msgBean);
                vh.send_merge_msg_ll.setTag(R.id.list_position, position);
                if (mClickListener != null) {

                    vh.send_merge_msg_ll.setOnClickListener(mClickListener);
                }
                if (mLongClickListener != null) {

                    vh.send_merge_msg_ll.setOnLongClickListener(mLongClickListener);

                }
                vh.send_merge_title_tv.setText(mergeMsgDescriptor.getTitle());
                processMergeCardMsg(vh.send_merge_card_msg_lin, mergeMsgDescriptor.getCardMsg());

            }
            checkSendStatus(msgBean, vh);

        } else {
            //set invisible send left
            vh.sendView.setVisibility(View.GONE);

            //set visible send views
            vh.recView.setVisibility(View.VISIBLE);
            //set invisibel other view
            vh.receivePic_ll.setVisibility(View.GONE);
            vh.rece_file_msg_ll.setVisibility(View.GONE);
            vh.receiveAudioParent_ll.setVisibility(View.GONE);
            vh.receiveMsgReload_ibtn.setVisibility(View.GONE);
            vh.rece_schedule_msg_ll.setVisibility(View.GONE);
            vh.receiveText_ll.setVisibility(View.GONE);
            vh.receiveRtcText_ll.setVisibility(View.GONE);
            vh.rece_link_url_msg_ll.setVisibility(View.GONE);
            vh.receive_quote_text_ll.setVisibility(View.GONE);
            vh.receiveVideo_rl.setVisibility(View.GONE);
            vh.receive_merge_msg_ll.setVisibility(View.VISIBLE);


            MessageMeta meta = GsonHelper.toType(msgBean.getMsgMeta(), MessageMeta.class);
            MessageMeta.MergeMsgDescriptor mergeMsgDescriptor = null;
            MessageMeta.CustomMeta customMeta = meta.getCustomMeta();
            if (customMeta != null && customMeta.getMsgDescriptor() != null) {
                mergeMsgDescriptor = customMeta.getMsgDescriptor();
            }

            if (mergeMsgDescriptor != null) {
                vh.receive_merge_msg_ll.setTag(msgBean);
                vh.receive_merge_msg_ll.setTag(R.id.list_position, position);
                if (mClickListener != null) {

                    vh.receive_merge_msg_ll.setOnClickListener(mClickListener);
                }
                if (mLongClickListener != null) {

                    vh.receive_merge_msg_ll.setOnLongClickListener(mLongClickListener);

                }
                vh.rece_merge_title_tv.setText(mergeMsgDescriptor.getTitle());
                processMergeCardMsg(vh.rece_merge_card_msg_lin, mergeMsgDescriptor.getCardMsg());

            }


        }


    }

    /**
     * 处理合并转发消息内容的显示。
     */
    private void processMergeCardMsg(LinearLayout linearLayout, String cardMsg) {
        // Clears the previous lines first because the container belongs to a recycled row. Both
        // branches add the first min(count, 3) lines. Example: a\nb\nc\nd shows a, b and c; an
        // empty string splits into one empty line, and split drops trailing empty lines.
        linearLayout.removeAllViews();

        String[] split = cardMsg.split("\n");
        if (split.length > 0 && split.length <= 3) {
            for (int i = 0; i < split.length; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.merge_card_msg_text_item, null);
                TextView textView = view.findViewById(R.id.send_merge_card_msg_tv);
                textView.setText(MessageUtils.replaceEmotion(split[i]));
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels, not dp.
                lps.topMargin = 3;
                lps.bottomMargin = 3;
                linearLayout.addView(view, lps);
            }
        } else if (split.length > 3) {
            for (int i = 0; i < 3; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.merge_card_msg_text_item, null);
                TextView textView = view.findViewById(R.id.send_merge_card_msg_tv);
                textView.setText(MessageUtils.replaceEmotion(split[i]));
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lps.topMargin = 3;
                lps.bottomMargin = 3;
                linearLayout.addView(view, lps);

            }
        }

    }

    /**
     * 处理view reply
     *
     * @param position
     * @param msgBean
     * @param vh
     */
    private void processViewReplyStatus(final int position, final MessageInfo msgBean, final ViewHolder vh) {
        // Shows the read-reply indicator on the message's own side and hides the other side's.
        // Once a database check finds a reply, the flag is stored on the MessageInfo, so later
        // binds of that message skip the query.
        if (isSendMsg(msgBean)) {
            vh.rece_view_replay_lin.setVisibility(View.GONE);
            vh.send_view_replay_lin.setTag(msgBean);

            if (msgBean.isViewReply()) {
                vh.send_view_replay_lin.setVisibility(View.VISIBLE);

                vh.send_view_replay_lin.setOnClickListener(mClickListener);
            } else {
                //判断是否有已读的
                boolean isExitViewReply = MTCoreData.getDefault().isExitViewReply(DataWatcher.getInstance().getUserId(), msgBean.getSvrMsgId());
                if (isExitViewReply) {
                    msgBean.setViewReply(true);
                    vh.send_view_replay_lin.setVisibility(View.VISIBLE);

                    vh.send_view_replay_lin.setOnClickListener(mClickListener);
                } else {
                    vh.send_view_replay_lin.setVisibility(View.GONE);

                    vh.send_view_replay_lin.setOnClickListener(null);
                }
            }

        } else {
            vh.send_view_replay_lin.setVisibility(View.GONE);
            vh.rece_view_replay_lin.setTag(msgBean);
            if (msgBean.isViewReply()) {
                vh.rece_view_replay_lin.setVisibility(View.VISIBLE);
                vh.rece_view_replay_lin.setOnClickListener(mClickListener);
            } else {
                //判断是否有已读的
                boolean isExitViewReply = MTCoreData.getDefault().isExitViewReply(DataWatcher.getInstance().getUserId(), msgBean.getSvrMsgId());
                if (isExitViewReply) {
                    msgBean.setViewReply(true);
                    vh.rece_view_replay_lin.setVisibility(View.VISIBLE);
                    vh.rece_view_replay_lin.setOnClickListener(mClickListener);
                } else {
                    vh.rece_view_replay_lin.setVisibility(View.GONE);
                    vh.rece_view_replay_lin.setOnClickListener(null);
                }


            }

        }

    }

    /**
     * 处理转发消息用户展示。
     *
     * @param userId
     * @return
     */

    public String processMergeUserName(String userId) {
        // Type 0 gives the own account name, or else the friend's name, or an empty string. Type 1
        // gives the display name of the group member found by current user, chat and sender id.
        // Any other type returns an empty string.
        if (mChatType == 0) {
            String userId1 = DataWatcher.getInstance().getUserId();
            if (userId.equals(userId1)) {
                return ShowNameUtils.showAccountName(MTCoreData.getDefault().getCurrentAccount());
            } else {
                //先查找数据库。
                FriendModel fm = MTCoreData.getDefault().getFriendModelByfid(userId);
                if (fm == null || GeneralUtils.isNull(fm.getFriend())) {
                    return "";
                } else {
                    //是好友
                    FriendInfoVM friendVM = ModelUtils.transModleToFriendVM(fm);
                    ChatUserInfoBean chatUserInfoBean = new ChatUserInfoBean(friendVM);

                    return chatUserInfoBean.getChatUserName();
                }
            }


        } else if (mChatType == 1) {
            GroupUser groupUser = MTCoreData.getDefault().findGroupUser(mCurUserId, mChatId, userId);
            if (groupUser != null) {
                return ShowNameUtils.showNameWithoutRemarkAndNickName(groupUser);
            }


        }
        return "";
    }

}
