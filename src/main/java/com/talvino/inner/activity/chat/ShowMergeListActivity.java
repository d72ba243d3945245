/*
 * Shows the messages bundled inside one merged chat message, opened from a "file_meta" extra that
 * holds that message's meta as JSON. processData parses the meta, records each bundled id and its
 * sender, and asks for those messages by id on a background thread, with a loading dialog and a
 * 10-second timeout. The reply arrives on the RxBus subscription set up in initData; it is
 * reversed, split, sorted by timestamp and handed to the adapter. Taps and long presses on rows
 * come back through onClick and onLongClick, which open downloads, previews, nested merged
 * messages, audio playback or a copy menu.
 */
package com.talvino.inner.activity.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.pojo.message.MessageMeta;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.android.pojo.viewmodel.messageView.MessageInfo;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.util.decodeMessage.ExpressionsUtils;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.prirator.android.lib.capability.json.GsonHelper;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.activity.base.PresentationLayerFuncHelper;
import com.talvino.inner.bean.friend.MergeMsgUserBean;
import com.talvino.inner.biz.chat.DataWatcher;
import com.talvino.inner.biz.chat.adapter.MergeMsgListAdapter;
import com.talvino.inner.biz.chat.holder.mergeMsg.MergeSpacesItemDecoration;
import com.talvino.inner.testben.AudioBean;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.ChatUtils;
import com.talvino.inner.util.DensityUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.WebViewUtils;
import com.talvino.inner.util.media.MyMediaPlayer;
import com.talvino.inner.util.media.NativeExecutorService;
import com.talvino.inner.view.BottomArrowTextView;
import com.talvino.inner.view.PopupList;
import com.talvino.inner.view.header.TMActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ShowMergeListActivity extends NewBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set in initViews and used by initData for the adapter, so initViews must run before
     * initData.
     */
    private RecyclerView recyclerView;
    private TMActionBar mHeader;
    public PresentationLayerFuncHelper mLayerHelper;
    public Disposable subscribe;
    /**
     * Ids of the bundled messages, in descriptor order, sent as one fetch request; a repeated id
     * is kept twice here.
     */
    private List<String> mergeMsgIds = new ArrayList<>();
    /**
     * Sender name and avatar for each bundled message, keyed by message id and passed to the
     * adapter; a repeated id keeps the last sender read.
     */
    private Map<String, MergeMsgUserBean> msgUserBeanMap = new HashMap<>();
    /**
     * Starts as the empty list the adapter is built with; the fetch reply replaces it with a new
     * list object.
     */
    private List<MessageInfo> list = new ArrayList<>();
    private MergeMsgListAdapter adapter;
    private MessageMeta meta;
    /**
     * Raw JSON from the "file_meta" extra, parsed into meta by processData.
     */
    private String meta_str;
    private String title;
    /**
     * Taken from the descriptor and sent with the fetch, with previews, and to
     * jumpDownloadActivity, where 0 and 1 pick the personal or group file lookup.
     */
    private int sourceType;
    private MyMediaPlayer mMyMiedaPlayer;
    /**
     * The audio icon last tapped, kept so the playback-finished message can reset its drawable.
     */
    private ImageView merge_audio_iv;
    // True from sending this screen's fetch until its 1201 reply has been handled.
    private volatile boolean awaitingMergeReply;

    /**
     * Runs on the main thread, so it can touch views; onDestroy clears all its pending messages.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // awaitingMergeReply stays true here, so a reply that comes after the timeout
                // still fills the list.
                case 2://超时未收到合并消息,关闭加载框
                    hideProcessAlert();
                    break;
                // The icon is reset to the received-audio drawable and that drawable is stopped,
                // which halts its animation.
                case HandlerMsg.WHAT_RECEIVE_AUDIO_ANIM_FINISH:
                    if (merge_audio_iv != null) {
                        merge_audio_iv.setImageResource(R.drawable.play_received_audio);
                        AnimationDrawable animationDrawable = (AnimationDrawable) merge_audio_iv.getDrawable();
                        animationDrawable.stop();
                    }
                    break;
            }
        }
    };

    /**
     * mLayerHelper must exist before initData, because processData may show a progress dialog
     * through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayerHelper = new PresentationLayerFuncHelper(this);
        initData();
    }

    @Override
    public void initViews(Context context, View root) {
        super.initViews(context, root);
        mHeader = findViewById(R.id.sf_header);
        mHeader.setTMActionBarListener(this);
        recyclerView = findViewById(R.id.dialog_list);
        // The 28 passed here sets the spacing between rows.
        recyclerView.addItemDecoration(new MergeSpacesItemDecoration(28));
        // Vertical scrolling is turned off, so the RecyclerView never scrolls its own rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止RecyclerView自身竖向滚动
                return false;
            }
        });
    }


    /**
     * Order matters: processData sets title and sends the fetch, the header then shows the title,
     * the subscription is made, and the adapter is built last around the still-empty list.
     */
    @Override
    public void initData() {
        super.initData();
        mMyMiedaPlayer = MyMediaPlayer.getInstance();
        // getExtras() is read without a null check, so this screen needs an Intent carrying a
        // "file_meta" string, as jumpShowMergeMsgList supplies.
        meta_str = getIntent().getExtras().getString("file_meta");
        processData();
        mHeader.setActionTextTitle(title);
        // The subscription sees every MessageModel on the bus, not only replies to this screen,
        // and is disposed in onDestroy.
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    switch (messageModel.getType()) {
                        //显示合并消息列表
                        case HandlerMsg.WHAT_FETCH_MESSAGE_BY_ID:
                            // Drops fetch replies when this screen has no request pending, such as
                            // replies to another screen's fetch.
                            if (!awaitingMergeReply) {
                                break;
                            }
                            awaitingMergeReply = false;
                            // Cancels the 10-second timeout so it can't hide a dialog shown later.
                            updateHandler.removeMessages(2);
                            hideProcessAlert();
                            list.clear();
                            Map<String, List<MessageInfo>> map = messageModel.getMap();
                            if (!map.isEmpty()) {
                                // Only the first key's list is read; any further keys in the map
                                // are ignored.
                                Iterator<String> iterator = map.keySet().iterator();
                                if (iterator.hasNext()) {
                                    List<MessageInfo> followList = map.get(iterator.next().toString());
                                    // This assigns a new list object. The adapter still holds the
                                    // list given to it at construction, so updateListData() is
                                    // what makes the new rows visible.
                                    // The reply lists the messages in reverse order, so it is turned
                                    // back before their parts are split out; the sort then puts them
                                    // oldest first by timestamp and keeps that order for equal times.
                                    Collections.reverse(followList);
                                    // For example, three ids stamped 300, 100, 200 come back
                                    // ordered by the reply, are reversed, split into display
                                    // items, then sorted to 100, 200, 300.
                                    list = MessageUtils.checkMultipleMessageList(followList);
                                    Collections.sort(list, new MessageVMComparator());
                                    // Shows a server-error toast when the sorted list is empty.
                                    processListTime(list);
                                    adapter.updateListData(list);
                                }
                            }
                            break;

                        //收到学习中心URL
                        case HandlerMsg.WHAT_STUDY_CENTER_RSP_SUCCESS:
                            // Closes the dialog opened by the WHAT_STUDY_CENTER_REQ case before
                            // opening the URL or showing the no-permission toast.
                            hideProcessAlert();
                            if (GeneralUtils.isNotNullOrEmpty(messageModel.getExtra())) {
                                WebViewUtils.jumpWebView(ShowMergeListActivity.this, messageModel.getExtra());
                            } else {
                                mLayerHelper.showToast("暂无权限查看");
                            }
                            break;

                        // The loading dialog opened here is closed by the
                        // WHAT_STUDY_CENTER_RSP_SUCCESS case.
                        case HandlerMsg.WHAT_STUDY_CENTER_REQ:
                            //通知告知聊天界面执行获取URL
                            mLayerHelper.showProgressDialog("加载中...");
                            ChatUtils.asynStudyCenterUrlReq(messageModel.getExtra());
                            break;
                    }
                }
            }
        });
        // Both listener arguments are this activity, so row taps land in onClick and long presses
        // in onLongClick.
        adapter = new MergeMsgListAdapter(this, list, msgUserBeanMap, this, this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only checks for an empty result: zero items shows a server-error toast, any other count does
     * nothing.
     */
    private void processListTime(List<MessageInfo> list) {
        if (list.size() == 0) {
            ToastUtil.showOkToast(this, "服务器异常");
        }
    }

    //处理数据
    private void processData() {
        // getCustomMeta() is used without a null check, so the JSON must carry a custom meta; a
        // missing descriptor leaves the id list empty and skips the fetch.
        meta = GsonHelper.toType(meta_str, MessageMeta.class);
        MessageMeta.MergeMsgDescriptor msgDescriptor = meta.getCustomMeta().getMsgDescriptor();
        if (msgDescriptor != null) {
            List<MessageMeta.MergeMsgBean> mergeMsg = msgDescriptor.getMergeMsg();
            title = msgDescriptor.getTitle();
            sourceType = msgDescriptor.getSourceType();
            // For each bundled entry, the sender's head id, head type and name are copied into a
            // user bean stored under the message id, and the id is queued for the fetch.
            for (MessageMeta.MergeMsgBean mergeMsgBean : mergeMsg) {
                MergeMsgUserBean userBean = new MergeMsgUserBean();
                userBean.setHeadId(mergeMsgBean.getFromHeadId());
                userBean.setHeadType(mergeMsgBean.getFromHeadType());
                userBean.setName(mergeMsgBean.getFromName());

                msgUserBeanMap.put(mergeMsgBean.getMsgId(), userBean);
                mergeMsgIds.add(mergeMsgBean.getMsgId());
            }
        }
        // With no ids, no dialog, request or timeout is started and the list stays empty.
        if (mergeMsgIds.size() > 0) {
            showProcessAlert(R.string.add_friend_ing);
            // Set before the request thread starts, so a reply can't arrive while the flag is
            // still false.
            awaitingMergeReply = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChatUtils.asyncFetchMsgByIdReq(sourceType, mergeMsgIds);
                }
            }).start();
            // Posts what 2 after 10000 ms; the handler then closes the dialog if no reply has
            // cleared it.
            updateHandler.sendEmptyMessageDelayed(2, 10000);
        }
    }


    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void leftBtnClick() {
        super.leftBtnClick();
    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_merge_msg;
    }


    /**
     * Each path ends in exactly one trackViewOnClick call: early returns make the call themselves,
     * and every other path reaches the call after the switch.
     */
    @Override
    public void onClick(View mView) {
        Bundle bundle = null;
        switch (mView.getId()) {
            case R.id.merge_file_ll://打开合并文件
                // The row's MessageInfo is stored as the view's tag; only the first multimedia
                // descriptor is used, and nothing opens when there is none.
                MessageInfo msgInfo = (MessageInfo) mView.getTag();
                MessageMeta multipMeta = GsonHelper.toType(msgInfo.getMsgMeta(),
                        MessageMeta.class);
                MessageMeta.CustomMeta customMeta = multipMeta.getCustomMeta();
                MessageMeta.MultiMediaDescriptor multiMediadesc = null;
                if (customMeta != null && customMeta.getMultiMedias() != null && !customMeta.getMultiMedias().isEmpty()) {
                    multiMediadesc = customMeta.getMultiMedias().get(0);
                }
                String group_id = msgInfo.getToGroupId();
                if (multiMediadesc != null) {
                    String multipMetaStr = JSONObject.toJSONString(msgInfo.getMsgMeta());
                    bundle = jumpDownloadActivity(sourceType, multiMediadesc, group_id);
                    // A null bundle means jumpDownloadActivity found no local file record and
                    // already showed a toast.
                    if (GeneralUtils.isNull(msgInfo) || bundle == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(mView);
                        return;
                    }
                    bundle.putString("file_meta", multipMetaStr);
                    bundle.putString("file_msg_id", msgInfo.getSvrMsgId());
                    startActivity(DownLoadActivity.class, bundle);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
                break;
            case R.id.merge_forward_ll:
                MessageInfo messageInfo = (MessageInfo) mView.getTag();
                // Only a message that is itself a merged message with a descriptor opens a further
                // copy of this screen.
                MessageMeta meta = messageInfo.getMsgMeta();
                if (meta != null) {
                    if (meta.getCustomMeta() != null) {
                        if (meta.isMergeMsg()) {
                            jumpShowMergeMsgList(meta);
                        }
                    }
                }
                break;
            case R.id.merge_audio_iv://语音播放点击
                // Stored before playback so the handler can later stop this icon's animation.
                merge_audio_iv = (ImageView) mView;
                AudioBean audioBean = (AudioBean) mView.getTag();
                if (audioBean == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(mView);
                    return;
                }
                String mLocalFilePath = audioBean.getmLocalFilePath();
                int position = audioBean.getPosition();
                // Plays only when there is a local file path and a position other than -1;
                // otherwise only the click is tracked.
                if (!GeneralUtils.isNullOrEmpty(mLocalFilePath) && !(position == -1)) {
                    mMyMiedaPlayer.play_(mLocalFilePath, position, merge_audio_iv, updateHandler);
                } else {
                    SensorsDataAutoTrackHelper.trackViewOnClick(mView);
                    return;
                }
                break;
            case R.id.pic_tv:
                // Here the MessageInfo is read from the parent view's R.id.msg tag; the preview
                // gets a one-item list, or an empty one when no image bean is found, opened at
                // index 0.
                MessageInfo tag = (MessageInfo) ((View) mView.getParent()).getTag(R.id.msg);
                ArrayList<ImageMessageBean> msgInfos = new ArrayList<>();
                ImageMessageBean imageMessageBean = NativeExecutorService.getInstance().getImageMessageBean(tag);
                if (GeneralUtils.isNotNull(imageMessageBean)) {
                    msgInfos.add(imageMessageBean);
                }
                Intent intent = new Intent(this, ChatPicturePreViewActivity.class);
                intent.putExtra("singleImageIndex", 0);
                intent.putExtra("singleImageMsgId", tag.getSvrMsgId());
                intent.putExtra("imagePathLists", msgInfos);
                intent.putExtra("msg_type", sourceType);
                startActivity(intent);
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;
            case R.id.file_image_ct:
                // Same lookup as the merged-file case, but it opens the big-image download screen
                // and also passes the preview URL held in the R.id.file_img_pre tag.
                MessageInfo multipMsgInfo = (MessageInfo) mView.getTag();
                MessageMeta multipMeta_pic = GsonHelper.toType(multipMsgInfo.getMsgMeta(),
                        MessageMeta.class);
                MessageMeta.CustomMeta customMeta_pic = multipMeta_pic.getCustomMeta();
                MessageMeta.MultiMediaDescriptor multiMediadesc_pic = null;
                if (customMeta_pic != null && customMeta_pic.getMultiMedias() != null && !customMeta_pic.getMultiMedias().isEmpty()) {
                    multiMediadesc_pic = customMeta_pic.getMultiMedias().get(0);
                }
                String group_id_pic = multipMsgInfo.getToGroupId();
                if (multiMediadesc_pic != null) {
                    String multipMetaStr = JSONObject.toJSONString(multipMsgInfo.getMsgMeta());
                    bundle = jumpDownloadActivity(sourceType, multiMediadesc_pic, group_id_pic);
                    if (GeneralUtils.isNull(multipMsgInfo) || bundle == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(mView);
                        return;
                    }
                    bundle.putString("file_meta", multipMetaStr);
                    bundle.putString("file_msg_id", multipMsgInfo.getSvrMsgId());
                    bundle.putString("preview_url", (String) mView.getTag(R.id.file_img_pre));
                    startActivity(BigImagePreDownloadActivity.class, bundle);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                }
                break;
            case R.id.iv_video_pre:
                // Unlike pic_tv, the MessageInfo is read from this view's own R.id.msg tag.
                MessageInfo msgInfo_video = (MessageInfo) mView.getTag(R.id.msg);
                ArrayList<ImageMessageBean> imageList = new ArrayList<>();
                ImageMessageBean imageMessageBean_video = NativeExecutorService.getInstance().getImageMessageBean(msgInfo_video);
                if (GeneralUtils.isNotNull(imageMessageBean_video)) {
                    imageList.add(imageMessageBean_video);
                }
                Intent preViewIntent = new Intent(this, ChatMediaPreViewActivity.class);
                preViewIntent.putExtra("singleImageIndex", 0);
                preViewIntent.putExtra("singleImageMsgId", msgInfo_video.getSvrMsgId());
                preViewIntent.putExtra("imagePathLists", imageList);
                preViewIntent.putExtra("msg_type", sourceType);
                startActivity(preViewIntent);
                overridePendingTransition(0, R.anim.activity_fade_out);
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(mView);
    }

    /**
     * Stops audio whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseMeidaPlay();
    }

    /**
     * Disposes the subscription so no more bus events reach this screen, clears the timeout and
     * any audio message, then stops playback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        updateHandler.removeCallbacksAndMessages(null);
        releaseMeidaPlay();
    }

    //停止语音播放
    private void releaseMeidaPlay() {
        if (mMyMiedaPlayer != null) {
            mMyMiedaPlayer.stopPlay();
        }
    }

    /**
     * Builds the extras for the download screens, or returns null after a toast when the file is
     * not found locally. For source_type 0 it checks the user's file by file id; for 1 it checks
     * the group file by record id. Any other type, or type 1 with an empty group id, returns an
     * empty bundle without file_type.
     */
    public Bundle jumpDownloadActivity(int source_type, MessageMeta.MultiMediaDescriptor multiMediadesc, String group_id) {
        Bundle bundle = new Bundle();
        if (source_type == 0) {
            if (GeneralUtils.isNull(MTCoreData.getDefault().findFileInfoByFildId(DataWatcher.getInstance().getUserId(), multiMediadesc.getFileId()))) {
                ToastUtil.showOkToast(this, getString(R.string.file_no_exit));
                return null;
            } else {
                bundle.putString("fileId", multiMediadesc.getFileId());
                bundle.putInt("file_type", source_type);
            }
        } else if (source_type == 1) {
            if (GeneralUtils.isNotNullOrEmpty(group_id)) {
                if (GeneralUtils.isNull(MTCoreData.getDefault().findGroupFileByFildId(DataWatcher.getInstance().getUserId(),
                        group_id, multiMediadesc.getRecordId()))) {
                    ToastUtil.showOkToast(this, getString(R.string.file_no_exit));
                    return null;
                } else {
                    bundle.putString("group_id", group_id);
                    bundle.putString("recid_group", multiMediadesc.getRecordId());
                    bundle.putInt("file_type", source_type);
                }
            }
        }
        return bundle;
    }

    /**
     * Opens a new instance of this screen for a nested merged message, passing its meta as JSON
     * under the same "file_meta" key initData reads.
     */
    private void jumpShowMergeMsgList(MessageMeta meta) {
        if (meta.getCustomMeta().getMsgDescriptor() != null) {
            String naiwanMsg = JSONObject.toJSONString(meta);
            Bundle bundle = new Bundle();
            bundle.putString("file_meta", naiwanMsg);
            startActivity(ShowMergeListActivity.class, bundle);
            overridePendingTransition(0, R.anim.activity_fade_out);
        }
    }

    //用于更新聊天记录的时间顺序
    public static class MessageVMComparator implements Comparator {
        /**
         * Orders by timestamp, oldest first: 100 against 200 returns -1, equal times return 0. A
         * null on either side also returns 0, so it counts as equal to anything.
         */
        @Override
        public int compare(Object mLeft, Object mRight) {
            if (mLeft == null || mRight == null) {
                return 0;
            }
            MessageInfo leftVM = (MessageInfo) mLeft;
            MessageInfo rightVM = (MessageInfo) mRight;
            long leftTime = leftVM.getTimestamp();
            long rightTime = rightVM.getTimestamp();

            if (leftTime > rightTime) {
                return 1;
            }
            if (leftTime == rightTime) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Delegates to mLayerHelper, which must already exist.
     */
    public void showProcessAlert(int msgId) {
        mLayerHelper.showProgressDialog(msgId);
    }

    public void hideProcessAlert() {
        mLayerHelper.hideProgressDialog();
    }

    /**
     * Always returns true, so every long press is consumed and the normal click isn't fired as
     * well.
     */
    @Override
    public boolean onLongClick(View v) {
        PopupList popupList;
        switch (v.getId()) {
            case R.id.iv_video_pre:
                BottomArrowTextView view = new BottomArrowTextView(v.getContext());
                // 创建一个PopuWidow对象
                PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The popup's left edge sits 33dp left of the view's centre, and the popup is
                // lifted by the view's height plus 35dp.
                popupWindow.showAsDropDown(v, v.getMeasuredWidth() / 2 - DensityUtil.dip2px(33), -v.getMeasuredHeight() - DensityUtil.dip2px(35), Gravity.CENTER);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        MessageInfo msgInfo_video = (MessageInfo) v.getTag(R.id.msg);
                        ArrayList<ImageMessageBean> imageList = new ArrayList<>();
                        ImageMessageBean imageMessageBean_video = NativeExecutorService.getInstance().getImageMessageBean(msgInfo_video);
                        if (GeneralUtils.isNotNull(imageMessageBean_video)) {
                            imageList.add(imageMessageBean_video);
                        }
                        Intent preViewIntent = new Intent(ShowMergeListActivity.this, ChatMediaPreViewActivity.class);
                        preViewIntent.putExtra("singleImageIndex", 0);
                        preViewIntent.putExtra("singleImageMsgId", msgInfo_video.getSvrMsgId());
                        preViewIntent.putExtra("imagePathLists", imageList);
                        preViewIntent.putExtra("msg_type", sourceType);
                        // Same preview as a tap on the video, but opened muted.
                        preViewIntent.putExtra("VIDEO_PLAY_MUTE", true);
                        startActivity(preViewIntent);
                        overridePendingTransition(0, R.anim.activity_fade_out);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
            // A one-item menu: picking position 0 copies the message text with member markup
            // filtered and expressions formatted, and nothing is copied when that text is empty.
            case R.id.msg_tv:
                MessageInfo bean = (MessageInfo) v.getTag();
                List<String> morePop = new ArrayList<>();
                morePop.add(getString(R.string.copy));
                popupList = new PopupList(this);
                popupList.bind(v, morePop, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        if (position == 0) {
                            ClipboardManager copyTag = (ClipboardManager) ShowMergeListActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            String copyMsg = ExpressionsUtils.getFromatedText(MessageUtils.getMemberFilterString(bean));
                            if (GeneralUtils.isNotNullOrEmpty(copyMsg)) {
                                copyTag.setText(copyMsg);
                            }
                        }
                    }
                });
                // Keeps the last copy menu that was built, replacing any earlier one.
                normalViewPopupList = popupList;
                break;
        }
        return true;
    }

    /**
     * Written on each msg_tv long press; it is not read anywhere else in this class.
     */
    private PopupList normalViewPopupList;

}
