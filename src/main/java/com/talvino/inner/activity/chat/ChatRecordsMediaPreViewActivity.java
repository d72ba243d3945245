/*
 * Shows every image and video message of one chat in a full-screen swipe pager, opening on the
 * message it was started for. onCreate reads the intent extras, loads the chat's media rows from
 * the local store into paths, and records the index of the opened message. It then builds the
 * ViewPager2 over that list and subscribes to the message bus. A revoke notice for a page that is
 * not shown removes it from paths; a revoke of the shown page opens a dialog that closes the
 * screen. Long-press offers save, forward and jump-to-conversation, and video playback is paused,
 * resumed and released with the lifecycle and on page changes.
 */
package com.talvino.inner.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.stetho.common.LogUtil;
import com.zennoza.library_video.activity.SampleVideoPlayActivity;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.DownloadUtil;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.util.viewmodel.RecordSearchMediaVm;
import com.talvino.inner.view.adapter.ChatMediaPreViewAdapter;
import com.talvino.inner.view.adapter.ChatMediaVideoHolder;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import greendao.gen.GroupMessageDB;
import greendao.gen.PersonMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ChatRecordsMediaPreViewActivity extends NewBaseActivity {
    /**
     * Backing list handed to the adapter; the revoke handler removes from it, and long-press and
     * the autoplay runnable index into it by pager position, so it must stay in step with the
     * adapter.
     */
    private List<ImageMessageBean> paths = new ArrayList<>();
    private String chatId;
    private int chatType;
    /**
     * Pager position of the message the screen was opened for, set while loading; it stays 0 when
     * no loaded row matches.
     */
    private int currentIndex;
    private ChatMediaPreViewAdapter chatMediaPreViewAdapter;
    /**
     * Server id of the opened message; the loaders call equals on it for every row, so it must be
     * non-null when the chat has media.
     */
    private String severMsgId;
    private ViewPager2 viewPager2;
    private TMAlertDialog dialog;
    /**
     * Bus subscription made in initListeners and disposed in onDestroy.
     */
    private Disposable subscribe;
    private boolean isMute;
    /**
     * One-shot flag that makes the next page-selected callback skip releasing videos; it is set
     * only by the revoke handler.
     */
    private boolean isRemoveMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        System.out.println(System.currentTimeMillis());
        // The order matters: initData reads chatType, chatId and severMsgId set by initIntent, and
        // initViews needs paths and currentIndex filled by initData. initListeners comes last, so
        // the revoke handler always finds viewPager2 and the adapter built.
        initIntent();
        initData();
        initViews();
        initListeners();
        System.out.println(System.currentTimeMillis());
    }

    @Override
    public void initData() {
        super.initData();
        // A chatType of 1 reads the group store; any other value, including the default 0, reads
        // the person store.
        if (chatType == 1) {
            List<GroupMessageDB> chatMsgList = MTCoreData.getDefault().searchGroupMsgMedias(MTCoreData.getDefault().getUserid(), chatId);
            paths.addAll(processGroupDb(chatMsgList));
        } else {
            List<PersonMessage> chatMsgList = MTCoreData.getDefault().searchPersonMsgMedias(MTCoreData.getDefault().getUserid(), chatId);
            paths.addAll(processPersonDb(chatMsgList));

        }
    }

    /**
     * Maps each row to a bean through RecordSearchMediaVm, keeping the input order, so a row's
     * index is its pager position once added to the empty paths. For example, if the opened id
     * matches the third row, currentIndex becomes 2 and the pager opens on the third page; if
     * several rows match, the last one wins.
     */
    private List<ImageMessageBean> processPersonDb(List<PersonMessage> chatMsgList) {
        List<ImageMessageBean> list = new ArrayList<>();
        for (int i = 0; i < chatMsgList.size(); i++) {
            PersonMessage appChatMessage = chatMsgList.get(i);
            RecordSearchMediaVm recordSearchMediaVm;
            recordSearchMediaVm = new RecordSearchMediaVm(appChatMessage);
            if (severMsgId.equals(appChatMessage.getSvrMsgId())) {
                currentIndex = i;
            }

            list.add(recordSearchMediaVm.getImageMessageBean());
        }
        return list;
    }

    /**
     * Same mapping as processPersonDb for group rows, with the same rule for currentIndex.
     */
    private List<ImageMessageBean> processGroupDb(List<GroupMessageDB> chatMsgList) {
        List<ImageMessageBean> list = new ArrayList<>();
        for (int i = 0; i < chatMsgList.size(); i++) {
            GroupMessageDB appChatMessage = chatMsgList.get(i);
            RecordSearchMediaVm recordSearchMediaVm;
            recordSearchMediaVm = new RecordSearchMediaVm(appChatMessage);
            if (severMsgId.equals(appChatMessage.getSvrMsgId())) {
                currentIndex = i;
            }
            list.add(recordSearchMediaVm.getImageMessageBean());
        }
        return list;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {

            @Override
            public void accept(MessageModel messageModel) throws Exception {
                LogUtil.i(ChatRecordsMediaPreViewActivity.this.getClass().getName());
                if (messageModel == null) {
                    return;
                }
                switch (messageModel.getType()) {
                    case HandlerMsg.WHAT_NOTIFY_REVOKE_MSG:
                        //撤回别人的消息
                        System.out.println("WHAT_NOTIFY_REVOKE_MSG 1：" + messageModel.getParam());
                        System.out.println("WHAT_NOTIFY_REVOKE_MSG 2：" + severMsgId);
                        // Compares the revoked id with the page now shown; only a different page
                        // is removed in place.
                        if (!messageModel.getParam().equals(paths.get(viewPager2.getCurrentItem()).getSeverMsgId())) {
                            // The counter i follows the iterator, so it is the adapter position of
                            // the element being checked and matches the index given to
                            // notifyItemRemoved.
                            int i = 0;
                            for (Iterator<ImageMessageBean> iterator = paths.iterator(); iterator.hasNext(); ) {
                                ImageMessageBean imageMessageBean = iterator.next();
                                if (messageModel.getParam().equals(imageMessageBean.getSeverMsgId())) {
                                    // Set before the removal, and only when it shifts the shown
                                    // page, so the page change it causes skips releasing videos once.
                                    isRemoveMessage = i < viewPager2.getCurrentItem();
                                    iterator.remove();
                                    chatMediaPreViewAdapter.notifyItemRemoved(i);
                                    // Stops at the first match, so only one item per notice is
                                    // removed.
                                    return;
                                }
                                i++;
                            }
                        } else {
                            // The shown item was revoked, so the user gets a dialog whose single
                            // button finishes the activity.
                            showAlertMsg(getResources().getString(R.string.revoke_other_tip));
                        }
                        break;
                }
            }
        });
    }

    /**
     * The dialog is created on the first call and reused after that, so the message passed on
     * later calls is not applied; its listeners are set again on every call.
     */
    private void showAlertMsg(String message) {
        System.out.println("revoke_other_tip 2：");
        if (dialog == null) {
            dialog = new TMAlertDialog(this, message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        System.out.println("revoke_other_tip 3：");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back-key event, so together with setCancelable(false) the
                // dialog stays until its button is pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void clickOk(String text, int type) {

            }

            @Override
            public void clickCancel(int flag) {

            }

            @Override
            public void singleOk(String text, int flag) {
                // Closing the screen is the only action taken; the two-button callbacks above do
                // nothing.
                ChatRecordsMediaPreViewActivity.this.finish();
            }
        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initIntent() {
        Intent intent = getIntent();
        severMsgId = intent.getStringExtra("severMsgId");
        chatId = intent.getStringExtra("chat_id_key");
        // Missing extras give chatType 0, which selects the person store, and isMute false, which
        // is passed on to the adapter.
        chatType = intent.getIntExtra("msg_type", 0);
        isMute = intent.getBooleanExtra("VIDEO_PLAY_MUTE", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_media_preview;
    }

    private void forwardPhoto(ImageMessageBean data) {
        String meta = data.getMeta_str();
        Intent intent = new Intent(this, ForwardMsgActivity.class);
        Bundle bundle = new Bundle();
        // Media type 0 is sent with message type 1 and the picture tag; any other media type is
        // sent with 46 and the video tag.
        bundle.putInt("msg_type", data.getMediaType() == 0 ? 1 : 46);
        bundle.putString("msg_content", data.getMediaType() == 0 ? MTRuntime.getPicTag() : MTRuntime.getVideoTag());
        bundle.putString("meta", meta);
        bundle.putInt("chat_type_key", data.getFormatType());
        bundle.putString("msg_id", data.getSeverMsgId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void videoMutePlay(ImageMessageBean data) {
        Intent intent = new Intent(this, SampleVideoPlayActivity.class);
        intent.putExtra("VIDEO_PLAY_PATH", data.getVideoPlayPath());
        intent.putExtra("VIDEO_PLAY_MUTE", true);
        startActivity(intent);
        // Plays the fade-out animation for this activity instead of the default transition.
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    public void initViews() {
        viewPager2 = findViewById(R.id.vp2_viewpager);
        chatMediaPreViewAdapter = new ChatMediaPreViewAdapter(paths, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int currentItem = viewPager2.getCurrentItem();
                final ImageMessageBean data = paths.get(currentItem);
                // Returning false for beans with getIsXiyizhanGif() equal to 1 leaves the
                // long-press unhandled, so no menu appears.
                if (data.getIsXiyizhanGif() == 1) return false;

                final List<String> stringList = new ArrayList<>();
                stringList.add(getString(R.string.save_pic));
                stringList.add(getString(R.string.forward));
                stringList.add(getString(R.string.location_conversation));
                TMSelectListDialog dialog = new TMSelectListDialog(ChatRecordsMediaPreViewActivity.this, stringList);
                dialog.setOnItemSelectedListener(position -> {
                    // The selected action is matched by comparing its text with the string
                    // resources, not by its position in the list.
                    String s = stringList.get(position);
                    if (s.equals(getString(R.string.save_pic))) {
                        savePhoto(data);
                    } else if (s.equals(getString(R.string.forward))) {
                        forwardPhoto(data);
                    } else if (s.equals(getString(R.string.location_conversation))) {
                        LocationConversation(data);
                    } else if (s.equals(getString(R.string.mute_play))) {
                        videoMutePlay(data);
                    }
                });
                // Skips showing the menu while the activity is finishing, so the dialog never
                // attaches to a closing window.
                if (!isFinishing()) dialog.show();
                return true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, isMute);

        viewPager2.setAdapter(chatMediaPreViewAdapter);
        // ViewPager2 hosts its pages in an inner RecyclerView as its first child; the type check
        // guards the cast before the overscroll glow is turned off.
        View recyclerView = viewPager2.getChildAt(0);
        if (recyclerView instanceof RecyclerView) {
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        }
        // Jumps to the opened message without animation, before the first layout.
        viewPager2.setCurrentItem(currentIndex, false);
        // Posted so it runs after layout, when the holder for currentIndex exists; for a video
        // (media type 1) that holder is cast to ChatMediaVideoHolder and playback starts on its
        // own.
        viewPager2.post(new Runnable() {
            @Override
            public void run() {
                final ImageMessageBean appMessageDB = paths.get(currentIndex);
                if (appMessageDB.getMediaType() == 1) {
                    RecyclerView rv = (RecyclerView) viewPager2.getChildAt(0);
                    RecyclerView.ViewHolder viewHolder = rv
                            .findViewHolderForAdapterPosition(currentIndex);
                    //自动播放视频
                    ChatMediaVideoHolder chatMapHolder = (ChatMediaVideoHolder) viewHolder;
                    chatMapHolder.getPlayer().startPlayLogic();
                }

            }
        });
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (isRemoveMessage) {
                    isRemoveMessage = false;
                } else {
                    GSYVideoManager.releaseAllVideos();
                }
            }
        });
    }


    private void savePhoto(ImageMessageBean photoMsg) {
        // Images (media type 0) are fetched through Glide's download-only request and then copied
        // by savePhotoToTMFolder with the bean's format type. Videos are downloaded into the save
        // folder instead.
        if (photoMsg.getMediaType() == 0) {
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    final RequestOptions options = new RequestOptions();
                    FutureTarget<File> future = Glide.with(ChatRecordsMediaPreViewActivity.this)
                            .downloadOnly().load(photoMsg.getDownloadPath()).submit();
                    // future.get() blocks until Glide has the file, which is fine here because
                    // this work runs on the io scheduler; a failure reaches onError and shows the
                    // retry toast.
                    emitter.onNext(future.get());
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                    boolean res = GlideUtil.getInstance().savePhotoToTMFolder(file.getPath(), photoMsg.getFormatType());
                    mLayerHelper.showToast(res ? R.string.pic_has_save_to_local : R.string.pic_save_fail_and_retry);
                }

                @Override
                public void onError(Throwable e) {
                    mLayerHelper.showToast(R.string.pic_save_fail_and_retry);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // Creates the save folder when it is missing, so the download has a place to write.
            final File dirFile = new File(GlideUtil.getInstance().getSaveTMPath());
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            final File file = new File(dirFile, photoMsg.getFileName());
            // Skips the download when a file with the same name and the expected byte count is
            // already there. Example: a 2048-byte file whose bean size is 2048 is reported as
            // saved at once.
            if (file.exists() && file.length() == photoMsg.getSize()) {
                ToastUtil.showOkToast(ChatRecordsMediaPreViewActivity.this, "已保存至本地相册");
            } else {
                Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        // Bridges the download listener into the stream: success emits the file
                        // and completes, and failure becomes an error that shows the network
                        // toast.
                        DownloadUtil.get().download(photoMsg.getDownloadPath(), dirFile.getAbsolutePath(), photoMsg.getFileName(), new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                emitter.onNext(file);
                                emitter.onComplete();
                            }

                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                emitter.onError(e);
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shown as soon as the subscription starts, before any bytes arrive.
                        ToastUtil.showOkToast(ChatRecordsMediaPreViewActivity.this, "开始下载");
                    }

                    @Override
                    public void onNext(File file1) {
                        // Asks the media scanner to index the new file so it shows up in the
                        // gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = null;
                        uri = Uri.fromFile(file1);
                        intent.setData(uri);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showOkToast(ChatRecordsMediaPreViewActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void onComplete() {
                        // The saved toast comes from onComplete, which the success callback sends
                        // right after the file.
                        ToastUtil.showOkToast(ChatRecordsMediaPreViewActivity.this, "已保存至本地相册");
                    }
                });
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes or pauses the shared player with the activity, so video does not play while it
        // is in the background.
        GSYVideoManager.onResume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    /**
     * Opens ChatListActivity on this chat at the chosen message, flagged as coming from the record
     * search.
     */
    private void LocationConversation(ImageMessageBean data) {
        Bundle bundle = new Bundle();
        bundle.putString("chat_id_key", chatId);
        mLayerHelper.showProgressDialog(R.string.searching);
        bundle.putString("chat_msg_id", data.getSeverMsgId());
        bundle.putInt("chat_type_key", chatType);
        Intent chatListActivity = new Intent(this, ChatListActivity.class);
        bundle.putString("flag", "isFromRecordSerachActivity");
        chatListActivity.putExtras(bundle);
        startActivity(chatListActivity);

        // The progress dialog is hidden 500 ms later by a runnable on the current thread's looper,
        // whether or not the target screen has loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayerHelper.hideProgressDialog();
            }
        }, 500);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade-in animation on every exit path, including the page tap and the revoke
        // dialog.
        overridePendingTransition(R.anim.activity_fade_in, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all players and disposes the bus subscription, so later revoke notices no
        // longer reach this activity's views; setting the field to null keeps dispose from running
        // twice.
        GSYVideoManager.releaseAllVideos();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }
}
