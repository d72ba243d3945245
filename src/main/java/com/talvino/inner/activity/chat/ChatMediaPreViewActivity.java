/*
 * Full-screen pager that previews the images and videos of a chat, starting at the tapped item.
 * The intent supplies the media list, the start index, the chat id and type, a mute flag, and
 * whether jumping to the conversation is allowed. A long press opens a menu to save, forward or
 * locate the current item, and a tap closes the screen. A bus subscription watches for revoked
 * messages: a revoked item that is not on screen is removed from the pager, while revoking the
 * shown item forces an alert and then closes the screen. Video playback through GSYVideoManager is
 * paused, resumed and released with the lifecycle and with page changes.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.stetho.common.LogUtil;
import com.zennoza.library_video.activity.SampleVideoPlayActivity;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.DownloadUtil;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.adapter.ChatMediaPreViewAdapter;
import com.talvino.inner.view.adapter.ChatMediaVideoHolder;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ChatMediaPreViewActivity extends NewBaseActivity {
    /**
     * Clamped in initIntent so it never points past the last item.
     */
    private int currentIndex;//当前点击的图片索引
    private ViewPager2 viewPager2;
    private ChatMediaPreViewAdapter chatMediaPreViewAdapter;
    private List<ImageMessageBean> paths = new ArrayList<>();
    private String chatId;//当前聊天的ID
    private int chatType;//当前聊天的类型
    private Disposable subscribe;//消息监听
    private TMAlertDialog dialog;//撤回提示框
    /**
     * Server id of the item at the starting index. The revoke handler compares against the page
     * shown at the time of the event, not this field.
     */
    private String severMsgId;//当前图片消息的服务端ID

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Order matters: initViews builds the adapter and start page from the paths and
        // currentIndex that initIntent fills.
        initIntent();
        initViews();
        initListeners();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel pojo) throws Exception {
                LogUtil.i(ChatMediaPreViewActivity.this.getClass().getName());
                if (pojo == null) {
                    return;
                }

                // Only revoke notifications are handled; the event's param carries the revoked
                // message's server id.
                switch (pojo.getType()) {
                    case HandlerMsg.WHAT_NOTIFY_REVOKE_MSG:
                        System.out.println("WHAT_NOTIFY_REVOKE_MSG 1："+pojo.getParam());
                        System.out.println("WHAT_NOTIFY_REVOKE_MSG 2："+severMsgId);
                        //某条消息撤回
                        String svrMsgId = pojo.getParam();
                        // Compares against the page shown at the moment of the event, which may
                        // differ from the starting item.
                        ImageMessageBean imageMessageBean = paths.get(viewPager2.getCurrentItem());
                        String severId = imageMessageBean.getSeverMsgId();
                        //判断大图预览界面是否被撤回
                        if (!svrMsgId.equals(severId)) {
                            // Only the first matching item is removed, and an id that matches
                            // nothing changes nothing. Example: shown page 3 and revoked index 1
                            // sets the flag, and the pager moves to page 2, which holds the same
                            // item. Revoked index 5 leaves the flag false.
                            int i=0;
                            for (ImageMessageBean item : paths) {
                                if (svrMsgId.equals(item.getSeverMsgId())) {
                                    // Set before notifyItemRemoved so the page change caused by
                                    // the removal does not release the videos; only a removal
                                    // before the shown page changes the page.
                                    isRemoveMessage = i < viewPager2.getCurrentItem();
                                    paths.remove(item);
                                    chatMediaPreViewAdapter.notifyItemRemoved(i);
                                    break;
                                }
                                i++;
                            }
                        } else {
                            //大图被撤回了，提示并直接返回到聊天界面
                            showAlertMsg(getResources().getString(R.string.revoke_other_tip));
                        }
                        break;
                }
            }
        });
    }
    /**
     * The dialog is built once and reused, so a later call keeps the message from the first call.
     * OK finishes the activity, and neither back nor touches outside dismiss it.
     */
    private void showAlertMsg(final String message) {
        System.out.println("revoke_other_tip 2：");
        if(dialog==null) {
            dialog = new TMAlertDialog(ChatMediaPreViewActivity.this,
                    message, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        System.out.println("revoke_other_tip 3：");
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallows the first back press; repeated key events return false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String okStr, int type) {
                ChatMediaPreViewActivity.this.finish();
            }

            @Override
            public void clickOk(String okStr, int type) {

            }

            @Override
            public void clickCancel(int type) {

            }
        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Reads all extras. Example: index 5 with 3 items is lowered to 2.
     */
    private void initIntent() {

        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("singleImageIndex", 0);
        chatId = intent.getStringExtra("chat_id_key");
        ArrayList<ImageMessageBean> parcelableArrayListExtra = intent.getParcelableArrayListExtra("imagePathLists");
        paths.addAll(parcelableArrayListExtra);
        if (currentIndex >= parcelableArrayListExtra.size()) {
            currentIndex = parcelableArrayListExtra.size() - 1;
        }
        severMsgId = parcelableArrayListExtra.get(currentIndex).getSeverMsgId();
        chatType = intent.getIntExtra("msg_type", 0);
        // Passed to the adapter in initViews, so it sets how the pager's videos start.
        isMute = intent.getBooleanExtra("VIDEO_PLAY_MUTE", false);
        canJumpConversation = intent.getBooleanExtra("canJumpConversation", false);
    }


    /**
     * Media type 0 is sent as msg_type 1 with the picture tag; any other type is sent as 46 with
     * the video tag. The stored meta string and server id go along unchanged.
     */
    private void forwardPhoto(ImageMessageBean bean) {
        String meta_str = bean.getMeta_str();
        Intent intent = new Intent(ChatMediaPreViewActivity.this, ForwardMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("msg_type", bean.getMediaType() == 0 ? 1 : 46);
        bundle.putString("msg_content", bean.getMediaType() == 0 ? MTRuntime.getPicTag() : MTRuntime.getVideoTag());
        bundle.putString("meta", meta_str);
        bundle.putInt("chat_type_key", bean.getFormatType());
        bundle.putString("msg_id", bean.getSeverMsgId());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private boolean isMute;
    private boolean isRemoveMessage = false;

    /**
     * Opens the standalone player with mute forced on, whatever isMute holds.
     */
    private void videoMutePlay(ImageMessageBean bean) {
        //静音播放视频
        Intent intent = new Intent(this, SampleVideoPlayActivity.class);
        intent.putExtra("VIDEO_PLAY_PATH", bean.getVideoPlayPath());
        intent.putExtra("VIDEO_PLAY_MUTE", true);
        startActivity(intent);
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    /**
     * 保存photo 到本地相册
     *
     * @param imageMessageBean
     */
    private void savePhoto(ImageMessageBean imageMessageBean) {
        // Images are fetched through Glide's download-only cache with a blocking get on an io
        // thread. The result then goes to main-thread callbacks that copy it into the app folder
        // and show a success or failure toast.
        if (imageMessageBean.getMediaType() == 0) {
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    new RequestOptions();
                    File file = Glide.with(ChatMediaPreViewActivity.this)
                            .downloadOnly()
                            .load(imageMessageBean.getDownloadPath())
                        .submit()
                        .get();
                    emitter.onNext(file);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<File>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(File file) {
                            // The format type is passed along with the cached path so the helper
                            // can choose how to store the copy.
                            boolean isSuccess = GlideUtil.getInstance().savePhotoToTMFolder(file.getPath(), imageMessageBean.getFormatType());
                            mLayerHelper.showToast(isSuccess ? R.string.pic_has_save_to_local : R.string.pic_save_fail_and_retry);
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
            //保存到TM文件夹内，如果存在则判断大小
            File dirFile = new File(GlideUtil.getInstance().getSaveTMPath());
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // Only the last path component is kept. For example, "a/b.mp4" becomes "b.mp4".
            String fileName = new File(imageMessageBean.getFileName()).getName();
            File file = new File(dirFile, fileName);
            // A name like ".." would still escape the folder after getName; canonical checking
            // rejects it, and nothing is saved.
            if (!isDirectChild(dirFile, file)) {
                mLayerHelper.showToast(R.string.pic_save_fail_and_retry);
                return;
            }
            // A same-named file is reused only when its length matches the expected size. A
            // partial or different file is downloaded again under the same name.
            if (file.exists() && file.length() == imageMessageBean.getSize()) {
                ToastUtil.showOkToast(this, "已保存至本地相册");
            } else {
                Observable.create(new ObservableOnSubscribe<File>() {
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                        // Bridges the download callbacks into the Observable: success emits the
                        // file and completes, and failure becomes onError.
                        DownloadUtil.get().download(imageMessageBean.getDownloadPath(), dirFile.getAbsolutePath(), fileName, new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadSuccess(File file) {
                                emitter.onNext(file);
                                emitter.onComplete();
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                emitter.onError(e);
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Runs at subscription, before the download starts.
                                ToastUtil.showOkToast(ChatMediaPreViewActivity.this, "开始下载");
                            }

                            @Override
                            public void onNext(File file) {
                                // Asks the media scanner to index the new file so it shows up in
                                // the gallery.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                sendBroadcast(intent);// 发送广播
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showOkToast(ChatMediaPreViewActivity.this, "网络异常，请稍后再试");
                            }

                            @Override
                            public void onComplete() {
                                ToastUtil.showOkToast(ChatMediaPreViewActivity.this, "已保存至本地相册");
                            }
                        });

            }

        }
    }

    /**
     * Resolves both paths canonically, so ".." and symbolic links are followed before comparing.
     * An IOException counts as not a child, which aborts the save.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    private boolean canJumpConversation;

    /**
     * The adapter shares `paths`, so removals in the revoke handler must be followed by a notify
     * call, as they are there.
     */
    public void initViews() {
        viewPager2 = findViewById(R.id.vp2_viewpager);
        chatMediaPreViewAdapter = new ChatMediaPreViewAdapter(paths, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int currentItem = viewPager2.getCurrentItem();
                ImageMessageBean bean = paths.get(currentItem);
                // Returning false leaves the long press unconsumed and shows no menu for these
                // items.
                if (bean.getIsXiyizhanGif() == 1) {
                    return false;
                }

                List<String> titles = new ArrayList<>();
                titles.add(getString(R.string.save_pic));
                titles.add(getString(R.string.forward));
                if (canJumpConversation) {
                    titles.add(getString(R.string.location_conversation));
                }
                TMSelectListDialog dialog = new TMSelectListDialog(ChatMediaPreViewActivity.this, titles);
                // Options are matched by title text, not position, because the list length depends
                // on canJumpConversation.
                dialog.setOnItemSelectedListener((int position) -> {
                    String dialogTitle = titles.get(position);
                    if (dialogTitle.equals(getString(R.string.save_pic))) {
                        savePhoto(bean);
                    } else if (dialogTitle.equals(getString(R.string.forward))) {
                        forwardPhoto(bean);
                    } else if (dialogTitle.equals(getString(R.string.location_conversation))) {
                        LocationConversation(bean);
                    } else if (dialogTitle.equals(getString(R.string.mute_play))) {
                        videoMutePlay(bean);
                    }
                });
                // Skips showing the dialog when the activity is already finishing.
                if (!ChatMediaPreViewActivity.this.isFinishing()) {
                    dialog.show();
                }
                return true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMediaPreViewActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, isMute);
        viewPager2.setAdapter(chatMediaPreViewAdapter);
        // A ViewPager2's first child is its internal RecyclerView; turning off overscroll removes
        // the edge glow.
        View childAt = viewPager2.getChildAt(0);
        if (childAt instanceof RecyclerView) {
            childAt.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        viewPager2.setCurrentItem(currentIndex, false);
        // Posted so the first layout pass has created the holder at currentIndex before it is
        // looked up. Only a video start item (media type 1) is played automatically.
        viewPager2.post(new Runnable() {
            @Override
            public void run() {
                ImageMessageBean messageBean = paths.get(currentIndex);
                if (messageBean.getMediaType() == 1) {
                    RecyclerView view1 = (RecyclerView) viewPager2.getChildAt(0);
                    ChatMediaVideoHolder holder = (ChatMediaVideoHolder) view1.findViewHolderForAdapterPosition(currentIndex);
                    holder.getPlayer().startPlayLogic();
                }
            }
        });

        // Any page change stops every playing video, except the single change caused by a revoke
        // removal before the shown page, which only clears the flag.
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

    /**
     * Opens the chat list positioned on this item's server message, using the chat id and type
     * from the intent. The progress dialog is hidden 500 ms later.
     */
    private void LocationConversation(ImageMessageBean bean) {

        Bundle bundle = new Bundle();
        bundle.putString("chat_id_key", chatId);
        mLayerHelper.showProgressDialog(R.string.searching);
        bundle.putString("chat_msg_id", bean.getSeverMsgId());
        bundle.putInt("chat_type_key", chatType);
        Intent intent = new Intent(ChatMediaPreViewActivity.this, ChatListActivity.class);
        bundle.putString("flag", "isFromRecordSerachActivity");
        intent.putExtras(bundle);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayerHelper.hideProgressDialog();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the shared video player in step with the activity lifecycle.
        GSYVideoManager.onResume(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade on every exit path, including a tap and the revoke dialog.
        overridePendingTransition(R.anim.activity_fade_in, 0);
    }

    @Override
    protected void onDestroy() {
        // Releases players and stops revoke events once the screen is destroyed.
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_media_preview;
    }
}
