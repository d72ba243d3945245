/*
 * Shows a full-screen, swipeable gallery of the chat pictures and videos passed in through the
 * launching Intent, and lets the user save, forward or mute-play the current item from a
 * long-press menu. initIntent fills the shared paths list and picks the start index, initViews
 * builds the ViewPagerAdapter over that same list, and initListener then registers for revoke
 * notices on the Rx bus and tracks the selected page in severMsgId. A revoke for another item
 * removes it from paths and refreshes the pager, while a revoke for the item on screen shows a
 * blocking dialog whose button closes the activity. Each page uses a tiled viewer for very long
 * pictures and a zoomable PhotoView for everything else.
 */
package com.talvino.inner.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.stetho.common.LogUtil;
import com.zennoza.library_video.activity.SampleVideoPlayActivity;
import com.zennoza.tm.tminner.MTRuntime;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.talvino.inner.R;
import com.talvino.inner.activity.base.NewBaseActivity;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.DownloadUtil;
import com.talvino.inner.util.GlideRequstOptionUtil;
import com.talvino.inner.util.GlideUtil;
import com.talvino.inner.util.ToastUtil;
import com.talvino.inner.view.dialog.TMAlertDialog;
import com.talvino.inner.view.dialog.TMSelectListDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.zennoza.tm.tminner.util.HandlerMsg;

public class ChatPicturePreViewActivity extends NewBaseActivity {
    private ViewPager viewPager;
    /**
     * The adapter holds this same list object, so removing an entry here changes what the pager
     * shows once notifyDataSetChanged runs.
     */
    private List<ImageMessageBean> paths = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Position in paths of the page shown first. It defaults to 0 and is used both to seed
     * severMsgId and to set the pager's start item.
     */
    private int currentIndex;
    private String stringExtra;
    /**
     * Created on the first revoke of the visible item and reused for any later call.
     */
    private TMAlertDialog dialog;
    private int chatType;
    /**
     * Server message id of the page on screen. It is set at start, on every page selection and
     * after a removal, and each revoke notice is compared against it.
     */
    private String severMsgId;
    /**
     * Held so that onDestroy can dispose the bus subscription.
     */
    private Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置activity全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The order matters: initViews needs paths already filled, and initListener adds a page
        // listener to viewPager, which exists only after initViews.
        initIntent();
        initViews();
        initListener();
    }

    private void initListener() {
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class)
                .subscribe(new Consumer<MessageModel>() {
                    @Override
                    public void accept(MessageModel messageModel) throws Exception {
                        if (null == messageModel) return;
                        // Only the revoke type is handled here, and every other type is ignored.
                        switch (messageModel.getType()) {
                            //消息撤回通知
                            case HandlerMsg.WHAT_NOTIFY_REVOKE_MSG:
                                System.out.println("WHAT_NOTIFY_REVOKE_MSG 1："+messageModel.getParam());
                                System.out.println("WHAT_NOTIFY_REVOKE_MSG 2："+severMsgId);
                                // For example, with three pages and B on screen, a revoke for A
                                // removes A, refreshes the pager and re-reads severMsgId, while a
                                // revoke for B goes to the dialog branch instead.
                                if (!messageModel.getParam().equals(severMsgId)) {
                                    for (ImageMessageBean bean : paths) {
                                        if (messageModel.getParam().equals(bean.getSeverMsgId())){
                                            // The break right after the removal is needed because
                                            // advancing the for-each iterator after a structural
                                            // change would throw ConcurrentModificationException.
                                            paths.remove(bean);
                                            // This makes the pager ask getItemPosition about each
                                            // live page, and the removed bean's view gets
                                            // POSITION_NONE and is destroyed.
                                            viewPagerAdapter.notifyDataSetChanged();
                                            // The current position may now point at a different
                                            // bean after the list shifted, so the id is read
                                            // again.
                                            severMsgId = paths.get(viewPager.getCurrentItem()).getSeverMsgId();
                                            break;
                                        }
                                    }
                                } else {
                                    // The visible item itself was revoked, so it is not removed; a
                                    // dialog is shown whose single button finishes the activity.
                                    showAlertMsg(getResources().getString(R.string.revoke_other_tip));
                                }
                                break;
                        }
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps severMsgId in step with the page on screen, so revokes are matched against
                // what the user sees.
                severMsgId = paths.get(position).getSeverMsgId();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showAlertMsg(String string) {
        System.out.println("revoke_other_tip 2：");
        // The dialog is built only once, so on later calls the text passed in is not applied to
        // it.
        if (dialog == null) {
            dialog = new TMAlertDialog(this, string, TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE);
        }
        System.out.println("revoke_other_tip 3：");
        // With cancel disabled, the back key consumed and outside touch turned off, singleOk
        // (which calls finish) is the way the dialog ends.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event (repeat count 0) is consumed, and repeated key
                // events are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    //拦截返回键，对话框不可关闭
                    return true;
                }
                return false;
            }
        });
        dialog.setTMAlertDialogListener(new TMAlertDialog.TMAlertDialogListener() {
            @Override
            public void singleOk(String content, int what) {
                finish();
            }
            @Override
            public void clickCancel(int what) {
            }
            @Override
            public void clickOk(String content, int what) {
            }
        });
        dialog.show();
        dialog.setSingleBtnText("确定");
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // The extras are read without checks: imagePathLists must be present, because
        // ArrayList.addAll throws on null, and singleImageIndex must be a valid index into it for
        // the get below.
        currentIndex = intent.getIntExtra("singleImageIndex", 0);
        stringExtra = intent.getStringExtra("singleImageMsgId");
        List<ImageMessageBean> parcelableArrayListExtra = intent.getParcelableArrayListExtra("imagePathLists");
        paths.addAll(parcelableArrayListExtra);
        severMsgId = paths.get(currentIndex).getSeverMsgId();
        chatType = intent.getIntExtra("msg_type", 0);
    }

    public void initViews() {
        viewPager = findViewById(R.id.vp_chat_pic_pre);
        // The adapter gets two handlers: a long-press that opens the action menu, and a tap that
        // closes the preview.
        viewPagerAdapter = new ViewPagerAdapter(paths, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The item is resolved from the pager's current position at press time, not from
                // the view that was pressed.
                int currentItem = viewPager.getCurrentItem();
                ImageMessageBean imageMessageBean = paths.get(currentItem);
                // Items flagged with getIsXiyizhanGif() == 1 get no menu, and returning false
                // reports the press as not handled.
                if (imageMessageBean.getIsXiyizhanGif() == 1){
                    return false;
                }
                // mediaType 0 gets two entries (save, forward) and any other type gets a third
                // (mute play), so positions 0, 1 and 2 in the switch below line up with these
                // lists.
                TMSelectListDialog tmSelectListDialog = new TMSelectListDialog(ChatPicturePreViewActivity.this,
                        (imageMessageBean.getMediaType() == 0 ? Arrays.asList(getString(R.string.save_pic),
                                getString(R.string.forward)) :
                                Arrays.asList(getString(R.string.save_pic), getString(R.string.forward), getString(R.string.mute_play))));
                tmSelectListDialog.setOnItemSelectedListener(position -> {
                        switch (position) {
                            case 0:
                                savePhoto(imageMessageBean);
                                break;
                            case 1:
                                forwardPhoto(imageMessageBean);
                                break;
                            case 2:
                                videoMutePlay(imageMessageBean);
                                break;
                            default:
                                break;
                        }
                    });
                tmSelectListDialog.show();
                // Returns false even after the menu is shown, so the long press is reported to the
                // view as not consumed.
                return false;
            }
        }, view -> {
            // finish is overridden below, so this tap close also gets the fade transition.
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        viewPager.setAdapter(viewPagerAdapter);
        // Set after setAdapter so that the pager opens on the page passed in the Intent.
        viewPager.setCurrentItem(currentIndex);
    }

    private void videoMutePlay(ImageMessageBean imageMessageBean) {
        // Opens the player for this item with the mute flag set. The transition uses no enter
        // animation and fades this screen out.
        Intent intent = new Intent(ChatPicturePreViewActivity.this, SampleVideoPlayActivity.class);
        intent.putExtra("VIDEO_PLAY_PATH", imageMessageBean.getVideoPlayPath());
        intent.putExtra("VIDEO_PLAY_MUTE", true);
        startActivity(intent);
        overridePendingTransition(0, R.anim.activity_fade_out);
    }

    private void forwardPhoto(ImageMessageBean imageMessageBean) {
        String meta_str = imageMessageBean.getMeta_str();
        Intent forwardIntent = new Intent(ChatPicturePreViewActivity.this, ForwardMsgActivity.class);
        Bundle bundle = new Bundle();
        // The extras are chosen by media type: msg_type 1 with the picture tag for mediaType 0,
        // and msg_type 46 with the video tag for any other type. Meta, format type and server id
        // are passed through unchanged.
        bundle.putInt("msg_type", imageMessageBean.getMediaType() == 0 ? 1 : 46);
        bundle.putString("msg_content",
                imageMessageBean.getMediaType() == 0 ? MTRuntime.getPicTag()
                        : MTRuntime.getVideoTag());
        bundle.putString("meta", meta_str);
        bundle.putInt("chat_type_key", imageMessageBean.getFormatType());
        bundle.putString("msg_id", imageMessageBean.getSeverMsgId());
        forwardIntent.putExtras(bundle);
        startActivity(forwardIntent);
    }

    private void savePhoto(ImageMessageBean imageMessageBean) {
        // Pictures are fetched through Glide and handed to GlideUtil, while videos are downloaded
        // by DownloadUtil into a fixed folder and announced to the media scanner.
        if (imageMessageBean.getMediaType() == 0) {//保存图片
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    RequestOptions options = new RequestOptions();
                    // submit().get() blocks until the file is ready, which is why this runs on the
                    // io scheduler and results are observed on the main thread for the toasts.
                    FutureTarget<File> submit = Glide.with(ChatPicturePreViewActivity.this).downloadOnly().load(imageMessageBean.getDownloadPath()).submit();
                    File imageFile = submit.get();
                    emitter.onNext(imageFile);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                    // The helper's boolean result picks either the success toast or the retry
                    // toast.
                    boolean flag = GlideUtil.getInstance().savePhotoToTMFolder(file.getPath(), imageMessageBean.getFormatType());
                    mLayerHelper.showToast(flag ? R.string.pic_has_save_to_local : R.string.pic_save_fail_and_retry);
                }

                @Override
                public void onError(Throwable e) {
                    // A failure in the blocking get ends up here, and the retry toast is shown.
                    mLayerHelper.showToast(R.string.pic_save_fail_and_retry);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {//保存视频
            // Video branch: the target folder is created if missing, and the result of mkdirs is
            // not checked.
            File fileDirDown = new File(Environment.getExternalStorageDirectory().getPath() + "/Focus/inner/download/");
            if (!fileDirDown.exists()) {
                fileDirDown.mkdirs();
            }
            // getName drops any directory part, so "a/b/clip.mp4" is saved as "clip.mp4" directly
            // in fileDirDown.
            String fileName = new File(imageMessageBean.getFileName()).getName();
            File fileDestin = new File(fileDirDown, fileName);
            // The download is skipped only when a file with that name exists and its length equals
            // getSize(). A file whose length differs, such as a partial one, is downloaded again
            // and written under the same name.
            if (fileDestin.exists() && fileDestin.length() == imageMessageBean.getSize()) {
                ToastUtil.showOkToast(this, "已保存至本地相册");
                return;
            }
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    // The callback is bridged into the emitter: success emits the file and then
                    // completes, failure becomes onError, and progress updates are ignored.
                    DownloadUtil.get().download(imageMessageBean.getDownloadPath(),
                            fileDirDown.getAbsolutePath(),
                            fileName,
                            new DownloadUtil.OnDownloadListener() {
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
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // onSubscribe runs as soon as the subscription starts, before any data
                    // arrives, so this toast marks the start of the download.
                    ToastUtil.showOkToast(ChatPicturePreViewActivity.this, "开始下载");
                }

                @Override
                public void onNext(File file) {
                    // The scan broadcast lets the system media library pick up the newly written
                    // file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showOkToast(ChatPicturePreViewActivity.this, "网络异常，请稍后再试");
                }

                @Override
                public void onComplete() {
                    // Runs after onNext has sent the scan broadcast, so the success toast comes
                    // last.
                    ToastUtil.showOkToast(ChatPicturePreViewActivity.this, "已保存至本地相册");
                }
            });

        }
    }


    @Override
    public void finish() {
        super.finish();
        // Every close path goes through here, including the tap, the revoke dialog and the back
        // key. Each one gets a fade-in animation for the screen below and no exit animation.
        overridePendingTransition(R.anim.activity_fade_in, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops bus events from reaching accept, which touches viewPager, paths and the
        // dialog, once the activity is gone.
        if (null != subscribe) {
            subscribe.dispose();
            subscribe = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_picture_preview;
    }

    /**
     * Each page view is tagged with its bean under the key R.id.vp_chat_pic_pre. getItemPosition
     * reads that tag to find where the bean now sits in the shared list.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * These are thresholds for loadImageFromLocal: a picture goes to the tiled viewer when the
         * long side divided by the short side rounds up to at least MAX_SCALE and the long side is
         * at least MIN_LENGHT.
         */
        public static final int MAX_SCALE = 4;
        public static final int MIN_LENGHT = 2048;

        private List<ImageMessageBean> paths;
        private View.OnLongClickListener onLongClickListener;
        private View.OnClickListener onClickListener;


        public ViewPagerAdapter(List<ImageMessageBean> paths, View.OnLongClickListener onLongClickListener,
                                View.OnClickListener onClickListener) {
            this.paths = paths;
            this.onLongClickListener = onLongClickListener;
            this.onClickListener = onClickListener;
        }


        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // For example, after B is removed from [A, B, C], the view tagged C returns 1 and the
            // view tagged B returns POSITION_NONE, so the pager drops it. The lookup uses equals
            // through contains and indexOf.
            Object bean = ((View) object).getTag(R.id.vp_chat_pic_pre);
            if (paths.contains(bean)) {
                return paths.indexOf(bean);
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key, so a plain identity check
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container explicitly before it
            // is returned.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_chat_picture_preview, container, false);
            final ImageMessageBean pageBean = paths.get(position);
            view.setTag(R.id.vp_chat_pic_pre, pageBean);
            ImageView ivChatListPrePlay = view.findViewById(R.id.iv_chat_list_pre_play);
            // The play overlay is visible only for mediaType 1.
            ivChatListPrePlay.setVisibility(paths.get(position).getMediaType() == 1 ? View.VISIBLE : View.GONE);
            ivChatListPrePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatPicturePreViewActivity.this, SampleVideoPlayActivity.class);
                    // The bean is captured at creation, so the page plays its own video.
                    intent.putExtra("VIDEO_PLAY_PATH", pageBean.getVideoPlayPath());
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.activity_fade_out);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            PhotoView imgPhotoView = view.findViewById(R.id.img_photo_view);
            TextView tv_refresh = view.findViewById(R.id.tv_refresh);
            SubsamplingScaleImageView subsamplingScaleImageView = view.findViewById(R.id.ss_scale_image);
            // The adapter's own listeners are passed on so that whichever viewer ends up visible
            // gets the tap and long-press handlers.
            loadImageFromLocal(imgPhotoView, subsamplingScaleImageView, onLongClickListener, onClickListener, paths.get(position), tv_refresh);
            container.addView(view);
            return view;
        }

        private void loadImageFromLocal(PhotoView imgPhotoView, SubsamplingScaleImageView subsamplingScaleImageView,
                                        View.OnLongClickListener onLongClickListener, View.OnClickListener onClickListener,
                                        ImageMessageBean imageMessageBean, TextView tv_refresh) {
            final int scale;
            final int minLen = MIN_LENGHT;
            int maxDepth = Math.max(imageMessageBean.getWidth(), imageMessageBean.getHeight());
            int minDepth = Math.min(imageMessageBean.getWidth(), imageMessageBean.getHeight());
            // Example: 1080x8000 gives 8000/1080 ≈ 7.4, which rounds up to 8, and 8000 >= 2048, so
            // the tiled viewer is used; 1080x1920 gives 1.78, which rounds up to 2, so PhotoView
            // is used. A zero short side makes the float division Infinity, and the int cast gives
            // Integer.MAX_VALUE.
            scale = (int) Math.ceil(maxDepth / (float) minDepth);
            // 超长图用分块加载控件显示
            if (scale >= ViewPagerAdapter.MAX_SCALE && maxDepth >= minLen && imageMessageBean.getMediaType() == 0) {
                imgPhotoView.setVisibility(View.GONE);
                if (null != onLongClickListener) {
                    subsamplingScaleImageView.setOnLongClickListener(onLongClickListener);
                }
                if (null != onClickListener) {
                    subsamplingScaleImageView.setOnClickListener(onClickListener);
                }
                subsamplingScaleImageView.setVisibility(View.VISIBLE);
                // With a double-tap zoom scale of 1, a double tap zooms to the image's native
                // size.
                subsamplingScaleImageView.setDoubleTapZoomScale(1);
                // Two-stage load: the show path is fetched and displayed first, then the download
                // path is fetched and replaces it. Each blocking Glide get runs on io and each
                // display runs on the main thread.
                Observable.just(imageMessageBean)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<ImageMessageBean, File>() {
                            @Override
                            public File apply(ImageMessageBean imageMessageBean) throws Exception {
                                FutureTarget<File> submit = Glide.with(ChatPicturePreViewActivity.this).downloadOnly().load(imageMessageBean.getShowPath()).submit();
                                return submit.get();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                LogUtil.i("显示遮罩图");
                                ImageSource fromValue = ImageSource.uri(file.getAbsolutePath());
                                subsamplingScaleImageView.setImage(fromValue,
                                        new ImageViewState(imageMessageBean.getWidth() > imageMessageBean.getHeight() ? 0.0f : 1.0f, new PointF(0, 0), 0));
                            }
                        })
                        .observeOn(Schedulers.io())
                        .map(new Function<File, File>() {
                            @Override
                            public File apply(File file) throws Exception {
                                FutureTarget<File> submit = Glide.with(ChatPicturePreViewActivity.this).downloadOnly().load(imageMessageBean.getDownloadPath()).submit();
                                file = submit.get();
                                return file;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                LogUtil.i("显示原图");
                                ImageSource fromValue = ImageSource.uri(file.getAbsolutePath());
                                subsamplingScaleImageView.setImage(fromValue,
                                        new ImageViewState(imageMessageBean.getWidth() > imageMessageBean.getHeight() ? 0.0f : 1.0f, new PointF(0, 0), 0));
                            }
                        }, new Consumer<Throwable>() {
                            // An error in either fetch ends the chain with no message. If the
                            // first fetch fails, the full image is never requested.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
            } else {

                // Tap and long-press handlers are attached through a PhotoViewAttacher made for
                // this page's PhotoView.
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imgPhotoView);
                if (null != onLongClickListener) {
                    photoViewAttacher.setOnLongClickListener(onLongClickListener);
                }
                if (null != onClickListener) {
                    photoViewAttacher.setOnClickListener(onClickListener);
                }
                imgPhotoView.setVisibility(View.VISIBLE);
                subsamplingScaleImageView.setVisibility(View.GONE);
                if (imageMessageBean.getMediaType() == 0) {
                    // The show path, fitted with centerInside, is displayed as a thumbnail while
                    // the full picture from the download path loads into the same view.
                    Glide.with(imgPhotoView)
                            .load(imageMessageBean.getDownloadPath())  //原图
                            .thumbnail(Glide.with(ChatPicturePreViewActivity.this)
                                    .load(imageMessageBean.getShowPath())  //缩略图
                                    .apply(new RequestOptions())
                                    .centerInside())
                            .into(imgPhotoView);
                } else {//视频
                    // For video items, only a still from the show path is loaded, using the shared
                    // first-frame options; playback starts from the play overlay.
                    Glide.with(imgPhotoView)
                            .load(imageMessageBean.getShowPath())
                            .apply(GlideRequstOptionUtil.firstVideoFrameOption)
                            .into(imgPhotoView);
                }
            }
        }
    }
}
