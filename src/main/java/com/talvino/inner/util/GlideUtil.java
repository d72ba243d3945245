/*
 * Loads chat-list images and full-screen detail images with Glide, and copies pictures into a save
 * folder. A lazily created singleton holds the cache directory, the save directory, a maximum chat
 * image width and a five-thread pool. Chat loads run on that pool and take the first usable source
 * from a given local file, the cached original (fid), the cached thumbnail (fid plus "_t") and
 * finally a server download. They then post UI steps to TMApplication.mHandler, where a result is
 * dropped if the weakly held view is gone or its list_position tag no longer matches. Detail loads
 * follow a similar order but report to a LoadImageDetailCallBack, and the save methods copy a file
 * and then ask the media scanner to index it.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.zennoza.tm.tminner.mtcore.MTSDKCore;
import com.prirator.android.lib.capability.log.L;
import com.prirator.android.lib.util.GeneralUtils;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.LoadImageCallback;
import com.talvino.inner.activity.chat.impl.LoadImageDetailCallBack;
import com.talvino.inner.application.TMApplication;
import com.talvino.inner.bridge.BridgeFactory;
import com.talvino.inner.bridge.cache.localstorage.LocalFileStorageManager;
import com.talvino.inner.constant.APPConfiguration;
import com.talvino.inner.glide.progress.GlideProgressInterceptor;
import com.talvino.inner.glide.progress.ProgressHandler;
import com.talvino.inner.util.cutimage.BitmapUtil;
import com.talvino.inner.view.chatView.MImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;

public class GlideUtil {
    /**
     * Shared logger; it is used here only to log the size of downloaded files.
     */
    private static L logger = new L(GlideUtil.class.getSimpleName());
    private static GlideUtil instance;
    /**
     * Pool shared by loadImage and loadImageDetailProcess. Both run blocking file checks and
     * synchronous Glide downloads on it, so at most five loads make progress at once and the rest
     * queue. The field is static but is assigned in the constructor, which getInstance runs on
     * first use.
     */
    private static ExecutorService thread;
    /**
     * Prefix for cached chat images. Paths are built by appending the file id straight onto it, so
     * any separator must already be part of this value.
     */
    protected String imgDirectPath = "";  // 采用直接路径
    /**
     * Save directory. Every savePhotoToTMFolder overload re-reads it from the storage manager, so
     * the value set in the constructor only lasts until the first save.
     */
    protected String mSavePath = "";
    protected LocalFileStorageManager localFileStorageManager;
    /**
     * Width limit sent to the server in the chat download URL (see
     * processImgLoadWhenLocalNotExist).
     */
    protected int mImgMaxWidth = 0;
    private boolean isFirstLoad = false;

    /**
     * Needs TMApplication.getContext() to be ready, because the storage manager is resolved
     * through BridgeFactory and the screen width is read from the window service during
     * construction.
     */
    private GlideUtil() {
        thread = Executors.newFixedThreadPool(5);
        localFileStorageManager = (LocalFileStorageManager) BridgeFactory.getBridge("com.talvino.inner.LOCAL_FILE_STORAGE", TMApplication.getContext());
        imgDirectPath = localFileStorageManager.getCacheImgFilePath();
        mSavePath = localFileStorageManager.getSavedTMPath();
        //获取聊天界面图片的最大宽度
        WindowManager wm = (WindowManager) TMApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width in pixels minus 175dp converted by DensityUtil.dip2px. For example, if
        // dip2px(175) returns 525 on a 1080-pixel-wide screen, the limit is 555.
        mImgMaxWidth = displayMetrics.widthPixels - DensityUtil.dip2px(175);

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the pool and
     * paths are set up only once.
     */
    public static GlideUtil getInstance() {
        if (instance == null) {
            instance = new GlideUtil();
        }
        return instance;
    }

    /**
     * Builds the system head-image URL for domainAccount and shows it through loadFriendHeadImg.
     */
    @Deprecated
    private static void loadFriendSystemHeadImg(final Context mContext, String domainAccount,
                                                final ImageView imageView) {
        String customHeadUrl = APPConfiguration.getFriendSystemHeadImgUri(domainAccount);
        loadFriendHeadImg(mContext, customHeadUrl, imageView);
    }

    /**
     * Builds the custom head-image URL for domainAccount and shows it through loadFriendHeadImg.
     */
    @Deprecated
    private static void loadFriendCustomHeadImg(final Context mContext, String domainAccount,
                                                final ImageView imageView) {
        String customHeadUrl = APPConfiguration.getFriendCustomHeadUrl(domainAccount);
        loadFriendHeadImg(mContext, customHeadUrl, imageView);
    }

    /**
     * The head type decides which URL APPConfiguration returns for the account. Display then
     * follows the same circular-crop path as loadFriendHeadImg.
     */
    public static void loadFriendHeadImgByType(final Context mContext, String domainAccount,
                                               String domainHeadType, final ImageView imageView) {
        String customHeadUrl = APPConfiguration.getFriendHeadUriByHeadType(domainAccount,
                domainHeadType);
        loadFriendHeadImg(mContext, customHeadUrl, imageView);

    }

    /**
     * Loads url as a circle-cropped bitmap. Results are served from the memory cache when
     * possible, and the disk strategy is left for Glide to choose.
     */
    public static void loadFriendHeadImg(Context context, String url, final ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transform(new GlideCircleTransform());
        // The target is a SimpleTarget, not the ImageView, so Glide does not set the image itself.
        // The callbacks set the bitmap on success, or the default head drawable on failure.
        Glide.with(context).asBitmap().load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.icon_default_head_img);
                    }
                });


    }

    /**
     * Thumbnail id is the fid with "_t" appended. For example, "abc" becomes "abc_t".
     */
    private String getThumbnailFileId(String fid) {
        return fid + "_t";
    }

    /**
     * For example, a fid of "abc" gives imgDirectPath + "abc". getThumbnailImgPath gives
     * imgDirectPath + "abc_t".
     */
    public String getOriginalImgPath(String fid) {
        return imgDirectPath + fid;
    }

    public String getThumbnailImgPath(String fid) {
        return imgDirectPath + getThumbnailFileId(fid);
    }

    /**
     * 处理聊天界面的图片加载效果，加载流程
     * 1)有本地对应文件，则直接加载本地对应的文件
     * <p>
     * 2)否则判断本地原图是否存在，存在则加载原图
     * <p>
     * 3)原图不存在，则判断是否有缩略图，有则加载缩略图
     * <p>
     * 4)都不存在，展示加载中，从服务器下载图片到缩略图的文件路径下，下载成功则加载显示
     * <p>
     * 会把view，position，callBack，imageFormatType都传过来，
     */
    public void loadImage(final boolean isScroll, final int position, final int imageFormatType,
                          final RequestManager mGlideManager, final String localFilePath, final String fid,
                          final int imageWidth, final int imageHeight, MImageView mImageView, final LoadImageCallback callBack,
                          final int min_width, final int min_height) {
        // The pool task and the posted runnables hold the view only weakly. Each UI step checks it
        // for null before touching it, so a closed screen does not keep the view alive.
        final WeakReference<MImageView> reference = new WeakReference<>(mImageView);
        // Runs on the pool because File checks, and above all the server fallback, block. Every
        // view update is posted back through TMApplication.mHandler.
        thread.execute(new Runnable() {
            @Override
            public void run() {
                //优先加载本地文件
                if (GeneralUtils.isNotNullOrEmpty(localFilePath)) {  //从本地原图文件显示，本地路径存在
                    File localFile = new File(localFilePath);
                    // A non-empty localFilePath wins only if it names an existing regular file.
                    // Otherwise the cached original and thumbnail are tried.
                    if (localFile.isFile() && localFile.exists()) {
                        // While the list is scrolling, local sources skip the loading placeholder.
                        // The server branch below always posts it.
                        if (!isScroll) {  //非滑动，就要显示加载中的view
                            postLoadImgStart(position, reference, callBack, imageWidth, imageHeight);
                        }
                        // A format value of 4 is sent to the GIF loader. Every other value is
                        // decoded as a static bitmap.
                        if (imageFormatType == 4) {
                            processLocalGifLoad(position, true, reference, mGlideManager, callBack,
                                    localFilePath, localFile, min_width, min_height,
                                    imageWidth, imageHeight);
                        } else {
                            processLocalImgLoad(position, true, imageFormatType, reference, mGlideManager, callBack,
                                    localFilePath, localFile, min_width, min_height, imageWidth, imageHeight);
                        }
                        // Returning here keeps the cached-original, thumbnail and server fallbacks
                        // from also running for the same view.
                        return;
                    }
                }


                String originalImgPath = getOriginalImgPath(fid);
                // Files of 100 bytes or fewer are treated as missing. An empty or truncated cache
                // file therefore falls through to the thumbnail and then to the server.
                File originalImgFile = new File(originalImgPath);
                //本地原图路径存在，从本地原图路径加载
                if (originalImgFile != null && originalImgFile.exists() && originalImgFile.length() > 100) {
                    if (!isScroll) {  //非滑动
                        postLoadImgStart(position, reference, callBack, imageWidth, imageHeight);
                    }
                    if (imageFormatType == 4) {
                        processLocalGifLoad(position, true, reference, mGlideManager, callBack,
                                fid, originalImgFile, min_width, min_height, imageWidth, imageHeight);
                    } else {
                        processLocalImgLoad(position, true, imageFormatType, reference, mGlideManager, callBack,
                                fid, originalImgFile, min_width, min_height, imageWidth, imageHeight);
                    }
                } else { //本地原图路径不存在，判断缩略图是否存在
                    // Builds the same path as getThumbnailImgPath(fid). For example, "abc" gives
                    // imgDirectPath + "abc_t".
                    String thumbnailFid = getThumbnailFileId(fid);
                    String thumbnailImgPath = imgDirectPath + thumbnailFid;
                    File thumbnailFile = new File(thumbnailImgPath);
                    if (thumbnailFile != null && thumbnailFile.exists() && thumbnailFile.length() > 100) {
                        if (!isScroll) {  //非滑动,存在缩略图，就要显示加载中的view
                            postLoadImgStart(position, reference, callBack, imageWidth, imageHeight);
                        }
                        if (imageFormatType == 4) {
                            processLocalGifLoad(position, false, reference, mGlideManager, callBack,
                                    thumbnailFid, thumbnailFile, min_width, min_height, imageWidth, imageHeight);
                        } else {
                            // Thumbnail sources pass false for isfromNet, while the given local
                            // file and the cached original pass true.
                            processLocalImgLoad(position, false, imageFormatType, reference, mGlideManager, callBack,
                                    thumbnailFid, thumbnailFile, min_width, min_height, imageWidth, imageHeight);
                        }
                    } else {
                        //本地原图路径不存在，缩略图路径也不存在，走服务器下载原图
                        postLoadImgStart(position, reference, callBack, imageWidth, imageHeight);
                        // Reached only when no local source passes the checks. The download inside
                        // blocks this pool thread until Glide finishes or fails.
                        processImgLoadWhenLocalNotExist(position, imageFormatType, reference, imageWidth,
                                imageHeight, mGlideManager, callBack, fid, thumbnailFile,
                                min_width, min_height);
                    }
                }
            }
        });

    }

    /**
     * 本地均不存在时，重新请求服务器图片
     */
    public void processImgLoadWhenLocalNotExist(int position, final int imageFormatType,
                                                final WeakReference<MImageView> reference, final int imageWidth,
                                                final int imageHeight,
                                                final RequestManager mGlideManager, final LoadImageCallback callBack,
                                                String fid, File thumbnailFile,
                                                int min_width, int min_height) {
        // Downloads the chat-size image for fid with Glide and stores a copy at the thumbnail
        // path, so a later loadImage finds it at the thumbnail step. It then shows the image, or
        // posts the failure state. The caller must not be the main thread, because submit().get()
        // blocks.
        File originalImgFile = null;
        try {
            RequestOptions diskOption = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            // submit().get() waits for Glide to return the file in its disk cache. SIZE_ORIGINAL
            // requests no resizing, and mImgMaxWidth is passed to the server in the URL instead.
            originalImgFile = Glide.with(MTSDKCore.getDefault().getAppContext())
                    .asFile()
                    .load(APPConfiguration.getChatListServerPicUrl(fid,mImgMaxWidth))
                    .apply(diskOption).submit().get();
        } catch (Exception e) {
            // Any Exception leaves originalImgFile null, so the check below posts the failure
            // state.
            e.printStackTrace();
        } catch (Error e) {
            // An Error first posts the failure state so the row does not stay on the loading
            // animation, then is rethrown to the pool thread.
            postLoadImgFailed(position, reference, callBack, imageWidth, imageHeight);
            throw e;
        }
        if (originalImgFile != null && originalImgFile.exists()) {
            logger.i("查看大图中图片下载的size" + originalImgFile.length());
            // Copies Glide's cached file to the thumbnail path. This is the file the next
            // loadImage for this fid picks up via the thumbnail check.
            Utils.fileChannelCopy(originalImgFile.getPath(), thumbnailFile.getPath());
            // The GIF branch reads the copied thumbnail file, while the static branch reads
            // Glide's cached file directly. Both pass false for isfromNet.
            if (imageFormatType == 4) {
                processLocalGifLoad(position,false, reference, mGlideManager, callBack,
                        fid, thumbnailFile, min_width, min_height, imageWidth, imageHeight);
            } else {
                processLocalImgLoad(position,false, imageFormatType, reference, mGlideManager, callBack,
                        fid, originalImgFile, min_width, min_height, imageWidth, imageHeight);
            }
        } else {
            // Download returned nothing, or a file that does not exist.
            postLoadImgFailed(position, reference, callBack, imageWidth, imageHeight);
        }
    }

    /**
     * 显示静态图片需要经过的步骤：
     * 1、加载本地的图片，失败显示加载失败
     * 2、图片显示成功，提示调用者加载成功
     */
    public void processLocalImgLoad(final int position,final boolean isfromNet,
                                    final int imageFormatType,
                                    final WeakReference<MImageView> reference, final RequestManager mGlideManager,
                                    final LoadImageCallback callBack, final String fid, final File localFile,
                                    final int width, final int height, final int imageWidth, final int imageHeight) {
        // Glide requests are started from a runnable posted to TMApplication.mHandler. Decoding is
        // into a SimpleTarget with fitCenter, so the bitmap is handed to postLoadImgSuccess rather
        // than set by Glide.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(false).fitCenter();
                mGlideManager.asBitmap()
                        .load(localFile)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onStart() {
                                super.onStart();

                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The view was garbage-collected while decoding, so there is
                                // nothing to update.
                                if (reference.get() == null) {
                                    return;
                                }
                                MImageView mImageView = reference.get();
                                // List views are reused for other rows. If a request started for
                                // position 7 and the view is now tagged 12, then 12 != 7 and the
                                // stale result is discarded. The cast assumes the tag has been set
                                // to an int.
                                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                                    return;
                                }
                                // postLoadImgSuccess posts again and repeats the same view and
                                // position checks before showing the bitmap.
                                postLoadImgSuccess(position, reference, callBack, fid, resource, isfromNet);

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                if (reference.get() == null) {
                                    return;
                                }
                                MImageView mImageView = reference.get();
                                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                                    return;
                                }
                                // Failure is shown only if the view still belongs to this
                                // position. The callback and the fail image then come from
                                // postLoadImgFailed.
                                postLoadImgFailed(position, reference, callBack, imageWidth, imageHeight);
                            }
                        });

            }
        });
    }


    /**
     * 显示gif文件，流程如下：
     * 1、从本地获取gif文件
     * <p>
     * 2、控制gif展示的大小
     * <p>
     * 3、显示gif
     */
    public void processLocalGifLoad(final int position,final boolean isfromNet,
                                    final WeakReference<MImageView> reference,
                                    final RequestManager mGlideManager,
                                    final LoadImageCallback callBack, final String fid,
                                    final File localFile, final int width, final int height,
                                    final int imageWidth, final int imageHeight) {
        // Decodes the file as an animated GIF into a SimpleTarget. On success it hands both the
        // drawable and the file to postLoadGifImgSuccess, which needs the file to start a second,
        // sized request.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestOptions options = new RequestOptions();
                options.set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT)
                        .skipMemoryCache(false).fitCenter();
                mGlideManager.asGif()
                        .load(localFile)
                        .apply(options)
                        .into(new SimpleTarget<GifDrawable>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                if (reference.get() == null) {
                                    return;
                                }
                                MImageView mImageView = reference.get();
                                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                                    return;
                                }
                                postLoadImgFailed(position, reference, callBack, imageWidth, imageHeight);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();

                            }

                            @Override
                            public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                                if (reference.get() == null) {
                                    return;
                                }
                                // Same stale-row guard as in processLocalImgLoad, applied before
                                // the drawable is passed on.
                                if (((int) reference.get().getTag(R.id.list_position)) != position) {
                                    return;
                                }
                                // width and height are the min_width and min_height given to
                                // loadImage. They size the second GIF request.
                                postLoadGifImgSuccess(mGlideManager, localFile, position, reference, callBack,
                                        fid, resource, isfromNet, width, height);
                            }

                        });

            }
        });
    }


    /**
     * 显示gif动画
     * 1、通知调用者加载成功，给控件设置GIF
     * 2、按指定大小加载GIF动画显示
     */
    public void postLoadGifImgSuccess(final RequestManager mGlideManager, final File localFile, final int position,
                                      final WeakReference<MImageView> reference,
                                      final LoadImageCallback callBack, final String fid,
                                      final GifDrawable resource, final boolean isfromNet, final int width, final int height) {
        // Reports success, shows the decoded GIF at once, then starts a second request that loads
        // the same file into the view at width by height. That second request replaces the
        // drawable when it completes.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reference.get() == null) {
                    return;
                }
                MImageView mImageView = reference.get();
                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                    return;
                }
                // The callback hears of success before the view is changed.
                callBack.loadImageSuccess(position, fid);
                // The third argument to setGifDrawable is true only when isfromNet is false, which
                // means only thumbnail and downloaded sources.
                if (!isfromNet) {
                    mImageView.setGifDrawable(resource, true, true);
                } else {
                    mImageView.setGifDrawable(resource, true, false);
                }

                // Both fitCenter and centerCrop are applied, and override(width, height) fixes the
                // decode size of this second load.
                RequestOptions options = new RequestOptions();
                options.set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .fitCenter()
                        .override(width, height)
                        .centerCrop();
                mGlideManager.asGif()
                        .load(localFile).apply(options)
                        .into(mImageView);
            }
        });

    }

    /**
     * 开始加载回调，进行图片加载中的gif显示
     */
    public void postLoadImgStart(final int position, final WeakReference<MImageView> reference,
                                 final LoadImageCallback callBack, final int imageWidth, final int imageHeight) {
        // Shows the loading animation drawable together with a bitmap read from img_load_00025,
        // sized to imageWidth by imageHeight, then notifies loadStart. The bitmap is recycled
        // right after these calls.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reference.get() == null) {
                    return;
                }
                MImageView mImageView = reference.get();
                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                    return;
                }
                Bitmap resource = BitmapUtil.readBitMap(TMApplication.getContext(), R.drawable.img_load_00025);
                mImageView.setImageResource(R.drawable.img_load_anim_new, resource, true, imageWidth, imageHeight);
                callBack.loadStart(position);
                resource.recycle();
            }
        });
    }


    public void postLoadImgFailed(final int position, final WeakReference<MImageView> reference,
                                  final LoadImageCallback callBack, final int imageWidth, final int imageHeight) {
        // Notifies loadImageFail first, then shows the fail image and stops the animation that
        // postLoadImgStart began. The bitmap read for the fail image is recycled afterwards.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reference.get() == null) {
                    return;
                }
                MImageView mImageView = reference.get();
                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                    return;
                }
                callBack.loadImageFail(position);
                Bitmap resource = BitmapUtil.readBitMap(TMApplication.getContext(), R.drawable.img_fail_new);
                mImageView.setImageResource(R.drawable.img_fail_new, resource, false, imageWidth, imageHeight);
                mImageView.stopAnimation();
                resource.recycle();
            }
        });
    }

    /**
     * 当文件从本地加载成功时，通知调用处该图加载成功
     */
    public void postLoadImgSuccess(final int position, final WeakReference<MImageView> reference,
                                   final LoadImageCallback callBack, final String fid,
                                   final Bitmap resource, final boolean isfromNet) {
        // Clears the previous bitmap, notifies the callback, then sets the new bitmap. As in
        // postLoadGifImgSuccess, the last argument is true only when isfromNet is false.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reference.get() == null) {
                    return;
                }
                MImageView mImageView = reference.get();
                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                    return;
                }
                mImageView.setImageBitmap(null);
                callBack.loadImageSuccess(position, fid);
                if (!isfromNet) {
                    mImageView.setImageBitmap(resource, true, true);
                } else {
                    mImageView.setImageBitmap(resource, true, false);
                }

            }
        });
    }

    public void postLoadGifSuccess(final int position, final WeakReference<MImageView> reference,
                                   final LoadImageCallback callBack, final String fid, final GifDrawable drawable, boolean isFromNet) {
        // After the usual view and position checks, this only reports success to the callback. It
        // does not change the view.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reference.get() == null) {
                    return;
                }
                MImageView mImageView = reference.get();
                if (((int) mImageView.getTag(R.id.list_position)) != position) {
                    return;
                }
                callBack.loadImageSuccess(position, fid);
            }
        });
    }

    /**
     * 加载图片详情的过程
     * 1、优先显示本地原图文件
     * <p>
     * 2、如果本地原图文件不存在，再从缩略图文件开始加载显示
     * <p>
     * 3、同时开始下载图片文件，此过程中，缩略图文件也会一直展示
     * <p>
     * 4、下载文件成功后，从下载的原图文件开始加载，显示。提示用户是否保存
     *
     * @param mGlideManager 加载库
     * @param serverMsgId   图片消息对应的服务器ID
     * @param localFilePath 本地原图路径
     * @param fileId        图片文件ID
     * @param fileFormat    图片格式
     * @param refreshTv     下载控件
     * @param mImageView    图片view
     * @param callBack      回调函数
     */


    public void loadImageDetailProcess(final RequestManager mGlideManager, final String serverMsgId,
                                       final String localFilePath, final String fileId,
                                       final int fileFormat, final TextView refreshTv,
                                       final PhotoView mImageView, final LoadImageDetailCallBack callBack) {
        // Detail loads hold the PhotoView weakly and run their file checks and any download on the
        // shared pool. The UI steps are posted by the helper methods below.
        final WeakReference<PhotoView> reference = new WeakReference<>(mImageView);
        thread.execute(new Runnable() {
            @Override
            public void run() {
                //1、先加载本地的原图文件
                if (GeneralUtils.isNotNullOrEmpty(localFilePath)
                        && new File(localFilePath).exists()) {  //从本地原图文件显示，本地路径存在
                    // An existing localFilePath is shown directly with fromNet false, so no save
                    // text is offered and nothing is downloaded.
                    loadLocalOriginalFileDetail(false, mGlideManager, serverMsgId,
                            localFilePath, fileFormat, reference, callBack);
                    return;

                } else {
                    // With no fileId and no usable local path, the method returns without touching
                    // the view or calling back.
                    if (fileId == null) {
                        return;
                    }

                    // A fileId containing "/" is treated as a full local path and loaded as an
                    // original. One containing "_t" is treated as a thumbnail id, and anything
                    // else as a plain fid.
                    if (!fileId.contains("/")) {
                        if (!fileId.contains("_t")) {
                            String originalImgPath = getOriginalImgPath(fileId);

                            //本地原图路径存在，从本地原图路径加载
                            if (new File(originalImgPath).exists()) {
                                // Cached original found, so no download starts and fromNet stays
                                // false.
                                loadLocalOriginalFileDetail(false, mGlideManager, serverMsgId,
                                        originalImgPath, fileFormat, reference, callBack);

                            } else {  //原图不存在，先从缩略图开始加载
                                String thumbnailImgPath = getThumbnailImgPath(fileId);
                                if (new File(thumbnailImgPath).exists()) {
                                    // The thumbnail is shown only if it exists. The download below
                                    // runs either way on this pool thread, and when it succeeds
                                    // the original replaces the thumbnail.
                                    loadLocalThumbFileDetail(mGlideManager, serverMsgId,
                                            thumbnailImgPath, fileFormat, reference, callBack);

                                }

                                //开始服务器加载文件流程
                                loadNetOriginalFileDetail(mGlideManager, serverMsgId, fileId,
                                        fileFormat, reference, refreshTv, callBack);

                            }
                        } else { //缩略图加载流程
                            // For a "_t" fileId, the thumbnail is posted without checking that the
                            // file exists. The original is then downloaded with the same fileId.
                            String thumbnailImgPath = getThumbnailImgPath(fileId);
                            loadLocalThumbFileDetail(mGlideManager, serverMsgId,
                                    thumbnailImgPath, fileFormat, reference, callBack);


                            //从服务器下载原图
                            loadNetOriginalFileDetail(mGlideManager, serverMsgId,
                                    fileId, fileFormat, reference, refreshTv, callBack);
                        }
                    } else {
                        //fileId即为本地原图路径
                        loadLocalOriginalFileDetail(false, mGlideManager, serverMsgId,
                                fileId, fileFormat, reference, callBack);

                    }
                }


            }
        });


    }

    /**
     * 加载本地的原图文件
     *
     * @param mGlideManager   加载库
     * @param localOriginPath 本地原图路径
     */
    private void loadLocalOriginalFileDetail(final boolean fromNet, final RequestManager mGlideManager,
                                             final String serverMsgId, final String localOriginPath,
                                             final int fileFromat, final WeakReference<PhotoView> reference,
                                             final LoadImageDetailCallBack callBack) {
        // For static images it first decodes the file only to read its intrinsic height, then
        // starts a second load into the PhotoView, with options chosen by that height. GIFs
        // (format 4) go straight into the view. Success, and the save text for downloaded files,
        // are posted as soon as the requests start, not when they finish.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileFromat != 4) {
                    if (reference.get() == null) {
                        return;
                    }

                    RequestOptions options = new RequestOptions();
                    options.skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate();

                    // This first request's target never shows the drawable. The real load into the
                    // view begins inside onResourceReady.
                    mGlideManager.load(localOriginPath)
                            .apply(options)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    int imgHeight = resource.getIntrinsicHeight();
                                    // Heights up to 4096 load as is. Heights above 4096 and below
                                    // 8000 add fitCenter. Heights of 8000 or more are also bounded
                                    // to 200 by 8000, so a height of 5000 takes the middle branch
                                    // and 9000 the last.
                                    if (imgHeight > 4096) {
                                        if (imgHeight < 8000) {
                                            RequestOptions options = new RequestOptions();
                                            options.skipMemoryCache(false)
                                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                    .dontAnimate()
                                                    .fitCenter();
                                            mGlideManager.load(localOriginPath)
                                                    .apply(options)
                                                    .into(reference.get());
                                        } else {
                                            // fitCenter inside a 200 by 8000 box keeps the aspect
                                            // ratio. For example, a 1000 by 10000 image scales by
                                            // min(200/1000, 8000/10000) = 0.2, giving about 200 by
                                            // 2000.
                                            RequestOptions options = new RequestOptions();
                                            options.skipMemoryCache(false)
                                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                    .dontAnimate()
                                                    .fitCenter()
                                                    .override(200, 8000);
                                            mGlideManager.load(localOriginPath)
                                                    .apply(options)
                                                    .into(reference.get());
                                        }
                                    } else {
                                        RequestOptions options = new RequestOptions();
                                        options.skipMemoryCache(false)
                                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                .dontAnimate();
                                        mGlideManager.load(localOriginPath)
                                                .apply(options)
                                                .into(reference.get());
                                    }
                                }
                            });
                    // Only downloaded files (fromNet true) trigger the save-text prompt.
                    if (fromNet) {
                        postShowSaveText(callBack);
                    }
                    // Posted immediately after the first request is started, so the callback can
                    // run before the image is on screen.
                    postLoadDetailSuccess(fromNet, serverMsgId, callBack);
                } else {
                    if (reference.get() == null) {
                        return;
                    }
                    PhotoView mPhotoView = reference.get();
                    RequestOptions options = new RequestOptions();
                    options.set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .fitCenter();
                    // Loads the GIF directly into the PhotoView with fitCenter. No height check is
                    // made on this branch.
                    mGlideManager.asGif().load(localOriginPath).apply(options).into(mPhotoView);
                    if (fromNet) {
                        postShowSaveText(callBack);
                    }
                    postLoadDetailSuccess(fromNet, serverMsgId, callBack);
                }
            }
        });
    }


    /**
     * 加载本地缩略图的文件
     *
     * @param mGlideManager
     * @param thumbnailImgPath
     */
    private void loadLocalThumbFileDetail(final RequestManager mGlideManager, final String serverMsgId,
                                          final String thumbnailImgPath, final int fileFromat,
                                          final WeakReference<PhotoView> reference,
                                          final LoadImageDetailCallBack callBack) {
        // Shows the thumbnail only. It posts no success or failure, because the download that
        // follows it reports the outcome.
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fileFromat != 4) {

                    if (reference.get() == null) {
                        return;
                    }
                    PhotoView mPhotoView = reference.get();


                    RequestOptions options = new RequestOptions();
                    options.skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate();
                    mGlideManager.load(thumbnailImgPath)
                            .apply(options)
                            .into(mPhotoView);
                } else {
                    if (reference.get() == null) {
                        return;
                    }
                    PhotoView mPhotoView = reference.get();
                    RequestOptions options = new RequestOptions();
                    options.set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    mGlideManager.asGif().load(thumbnailImgPath).apply(options).into(mPhotoView);
                }
            }
        });
    }


    /**
     * Runs on the calling pool thread and blocks on submit().get() until the original is
     * downloaded. It then copies the file to the cached-original path and shows it with fromNet
     * true, or posts loadFailed.
     */
    private void loadNetOriginalFileDetail(RequestManager mGlideManager, final String serverMsgId,
                                           String fileId, int fileFromat,
                                           WeakReference<PhotoView> reference,
                                           final TextView refreshTv, final LoadImageDetailCallBack callBack) {
        final String serverPicUrl = APPConfiguration.getServerPicUrl(fileId);
        String originalPicPath = getOriginalImgPath(fileId);
        File originalImgFile = null;
        try {
            // Registers a ProgressHandler under the download URL before the request starts, so
            // GlideProgressInterceptor can route progress for that URL to refreshTv and the
            // callback.
            GlideProgressInterceptor.addListener(serverPicUrl, new ProgressHandler(refreshTv, callBack));
            RequestOptions diskOption = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            originalImgFile = Glide.with(MTSDKCore.getDefault().getAppContext()).asFile().load(serverPicUrl).apply(diskOption).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            postLoadDetailFail(callBack);
            throw e;
        }
        if (originalImgFile != null && originalImgFile.exists()) {
            logger.i("查看大图中图片下载的size" + originalImgFile.length());
            // Storing the copy at getOriginalImgPath(fileId) means the next detail view of this
            // fileId finds the original locally and skips the download.
            Utils.fileChannelCopy(originalImgFile.getPath(), originalPicPath);
            loadLocalOriginalFileDetail(true, mGlideManager, serverMsgId,
                    originalPicPath, fileFromat, reference, callBack);
        } else {
            postLoadDetailFail(callBack);
        }
    }


    /**
     * Copies localPath into the save folder under the name currentMillis + "." + flag, for example
     * "<millis>.jpg". It returns false for an empty path, unmounted external storage, an
     * IOException, or a failed copy.
     */
    public boolean savePhotoToTMFolder(String localPath, String flag) {
        if (!GeneralUtils.isNotNullOrEmpty(localPath)) {
            return false;
        }
        mSavePath = localFileStorageManager.getSavedTMPath();
        String curTime = "" + TimeHelper.getCurMillis();
        String theFicName = curTime;

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 如果SD卡不存在或无法使用，则无法把照片保存到SD卡
            return false;
        }
        File fileForSave = new File(mSavePath + theFicName + "." + flag);

        try {

            // Delete-then-create leaves an empty target file for the copy to fill. Two saves
            // within the same millisecond get the same name, so the second replaces the first.
            if (fileForSave.exists()) {
                fileForSave.delete();
            }
            if (!fileForSave.exists()) {
                fileForSave.createNewFile();
            }
            // The media scanner is notified only if the copy succeeds.
            return copyFile(localPath, fileForSave.getAbsolutePath(), theFicName, flag);
        } catch (IOException e) {
            return false;
        }

    }

    public String getSaveTMPath(){
        return  localFileStorageManager.getSavedTMPath();
    }

    /**
     * Same as the String overload, except the extension comes from
     * Utils.getSuffixByFormatInteger(suffixFlag).
     */
    public boolean savePhotoToTMFolder(String localPath, int suffixFlag) {
        if (!GeneralUtils.isNotNullOrEmpty(localPath)) {
            return false;
        }
        mSavePath = localFileStorageManager.getSavedTMPath();
        String curTime = "" + TimeHelper.getCurMillis();
        String suffix = Utils.getSuffixByFormatInteger(suffixFlag);
        String theFicName = curTime;

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 如果SD卡不存在或无法使用，则无法把照片保存到SD卡
            return false;
        }
        File fileForSave = new File(mSavePath + theFicName + "." + suffix);

        try {

            if (fileForSave.exists()) {
                fileForSave.delete();
            }
            if (!fileForSave.exists()) {
                fileForSave.createNewFile();
            }
            return copyFile(localPath, fileForSave.getAbsolutePath(), theFicName, suffix);
        } catch (IOException e) {
            return false;
        }

    }


    /**
     * Saves the given local original if it exists, otherwise the cached original for fid. Unlike
     * the other overloads, this one does not check storage state or pre-create the target. If
     * neither source exists, the result is whatever Utils.fileChannelCopy returns.
     */
    public boolean savePhotoToTMFolder(String localOriPath, String fid, int imgForwardFormat) {
        mSavePath = localFileStorageManager.getSavedTMPath();
        String curTime = "" + TimeHelper.getCurMillis();
        String suffix = Utils.getSuffixByFormatInteger(imgForwardFormat);
        String theFicName = curTime;
        if (GeneralUtils.isNotNullOrEmpty(localOriPath) && new File(localOriPath).exists()) {
            return copyFile(localOriPath, mSavePath + theFicName + "." + suffix, theFicName, suffix);
        } else {
            // Uses the same path getOriginalImgPath builds, for example imgDirectPath + "abc" when
            // the fid is "abc".
            String originalImgPath = GlideUtil.getInstance().getOriginalImgPath(fid);
            return copyFile(originalImgPath, mSavePath + theFicName + "." + suffix, theFicName, suffix);
        }
    }


    /**
     * 复制单个文件，成功后通知媒体库扫描
     *
     * @param targetPath String 复制后路径 如：f:/test.txt
     * @return boolean
     */
    private boolean copyFile(String localPath, String targetPath,
                             String theFileName, String flag) {

        // Success depends only on Utils.fileChannelCopy. theFileName and flag are not read here.
        boolean isSuccess = Utils.fileChannelCopy(localPath, targetPath);

        if (isSuccess) {
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file, so it
            // shows up in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(targetPath)));
            TMApplication.getContext().sendBroadcast(intent);
            return true;
        }

        return false;
    }

    /**
     * fromNet tells the callback whether the shown original was just downloaded or came from local
     * storage.
     */
    private void postLoadDetailSuccess(final boolean fromNet, final String serverMsgId, final LoadImageDetailCallBack callBack) {
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.loadSuccess(fromNet, serverMsgId);
            }
        });
    }

    /**
     * Posted on every path where a detail download gives no file, including after an Error, which
     * is then rethrown.
     */
    private void postLoadDetailFail(final LoadImageDetailCallBack callBack) {
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.loadFailed();
            }
        });
    }

    /**
     * Posted only after a downloaded original has been queued for display.
     */
    private void postShowSaveText(final LoadImageDetailCallBack callBack) {
        TMApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.showSaveText();
            }
        });
    }
    /**
     * Returns 0 when the file does not exist. Otherwise the size comes from
     * FileInputStream.available(), which is an int, and the stream is closed in finally even if
     * available() throws.
     */
    public long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }
}
