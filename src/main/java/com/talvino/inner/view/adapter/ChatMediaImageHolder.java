/*
 * Shows one image page of the chat media preview, choosing a tiled zoom view for long images and a
 * PhotoView for the rest. onbind first cancels any load still pending from an earlier bind, then
 * compares the image's long and short sides. Long images go to the SubsamplingScaleImageView
 * through an RxJava chain that downloads the show path and then the download path on the io
 * scheduler, showing each file on the main thread as it arrives. Other images go to the PhotoView
 * through Glide.
 */
package com.talvino.inner.view.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.stetho.common.LogUtil;
import com.talvino.inner.R;
import com.talvino.inner.testben.ImageMessageBean;
import com.talvino.inner.util.GlideRequstOptionUtil;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ChatMediaImageHolder extends RecyclerView.ViewHolder {

    private View.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnClickListener;

    /**
     * A long image needs the rounded-up ratio of long side to short side to be at least this
     * value, and its long side to be at least MIN_LENGHT.
     */
    public final static int MAX_SCALE = 4; //长图的基准线
    public final static int MIN_LENGHT = 2048; //长图的基准线
    PhotoView photoView;
    SubsamplingScaleImageView scaleImageView;

    private Context context;

    /**
     * Holds the running long-image chain so the next bind can cancel it; it is null when none is
     * pending or when the last image took the PhotoView path.
     */
    private Disposable mLongImageDisposable;

    public ChatMediaImageHolder(View itemView, Context context, View.OnLongClickListener onLongClickListener, View.OnClickListener onClickListener) {
        super(itemView);
        this.context = context;
        this.mOnLongClickListener = onLongClickListener;
        this.mOnClickListener = onClickListener;
        photoView = itemView.findViewById(R.id.img_photo_view);
        scaleImageView = itemView.findViewById(R.id.ss_scale_image);
    }

    public void onbind(int pos, ImageMessageBean imageMessageBean) {
        // Cancels the previous item's chain first, otherwise a recycled holder could receive that
        // item's late download and show the wrong picture.
        if (mLongImageDisposable != null) {
            mLongImageDisposable.dispose();
            mLongImageDisposable = null;
        }

        int lenght = Math.max(imageMessageBean.getWidth(), imageMessageBean.getHeight());
        int sLenght = Math.min(imageMessageBean.getWidth(), imageMessageBean.getHeight());
        // Example: 1000x5000 gives lenght 5000, sLenght 1000 and scale ceil(5.0)=5, so with media
        // type 0 it takes the long-image path; 1080x1920 gives ceil(1.78)=2 and uses the
        // PhotoView.
        int scale = (int) Math.ceil((float) lenght / sLenght);
        if (scale >= MAX_SCALE && lenght >= MIN_LENGHT && imageMessageBean.getMediaType() == 0) { //长图展示
            photoView.setVisibility(View.GONE);
            // A null listener leaves any listener set on an earlier bind in place.
            if (mOnLongClickListener != null) {
                scaleImageView.setOnLongClickListener(mOnLongClickListener);
            }
            if (mOnClickListener != null) {
                scaleImageView.setOnClickListener(mOnClickListener);
            }
            scaleImageView.setVisibility(View.VISIBLE);
            scaleImageView.setDoubleTapZoomScale(1.0f);
            //展示遮罩图
            mLongImageDisposable = Observable.just(imageMessageBean)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<ImageMessageBean, File>() {
                        @Override
                        public File apply(ImageMessageBean imageMessageBean) throws Exception {
                            // Glide's submit().get() blocks until the file is downloaded, which is
                            // why this step runs on the io scheduler.
                            return Glide.with(context)
                                    .downloadOnly()
                                    .load(imageMessageBean.getShowPath())
                                    .submit()
                                    .get();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            LogUtil.i( "显示遮罩图");
                            ImageSource source = ImageSource.uri(file.getAbsolutePath());
                            // Tall images open at scale 1 and wide ones at scale 0, with center
                            // point (0,0) and orientation 0.
                            scaleImageView.setImage(source,
                                    new ImageViewState((imageMessageBean.getWidth() > imageMessageBean.getHeight()) ? 0.0f : 1.0f,
                                            new PointF(0.0f, 0.0f), 0));
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Function<File, File>() {
                        // Runs on io for a second blocking download, this time of the download
                        // path; the preview file passed in is not used.
                        @Override
                        public File apply(File file) throws Exception {
                            return Glide.with(context)
                                    .downloadOnly()
                                    .load(imageMessageBean.getDownloadPath())
                                    .submit()
                                    .get();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            LogUtil.i( "显示原图");
                            ImageSource source = ImageSource.uri(file.getAbsolutePath());
                            // Replaces the preview with the full file, using the same initial
                            // scale and center rule as the preview.
                            scaleImageView.setImage(source,
                                    new ImageViewState((imageMessageBean.getWidth() > imageMessageBean.getHeight()) ? 0.0f : 1.0f,
                                            new PointF(0.0f, 0.0f), 0));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        } else {
            // Listeners go on the PhotoViewAttacher, which receives the PhotoView's touch events.
            PhotoViewAttacher attacher = photoView.getAttacher();
            if (mOnLongClickListener != null) {
                attacher.setOnLongClickListener(mOnLongClickListener);
            }
            if (mOnClickListener != null) {
                attacher.setOnClickListener(mOnClickListener);
            }
            photoView.setVisibility(View.VISIBLE);
            // Exactly one of the two views is left visible, since a recycled holder may still show
            // the other one from its previous item.
            scaleImageView.setVisibility(View.GONE);

            if(imageMessageBean.getMediaType() == 0) { //非长图展示
                // Loads the download path and shows the show path, fitted inside, as a thumbnail
                // until the full image arrives.
                Glide.with(photoView)
                        .load(imageMessageBean.getDownloadPath())
                        .apply(new RequestOptions())//默认查看大图
                        .thumbnail((RequestBuilder) Glide.with(context)
                                .load(imageMessageBean.getShowPath())
                                .apply(new RequestOptions())
                                .centerInside())
                        .into(photoView);
            }else{
                // Only the show path is loaded here, with the shared option set from
                // GlideRequstOptionUtil.
                Glide.with(photoView)
                        .load(imageMessageBean.getShowPath())
                        .apply(GlideRequstOptionUtil.firstVideoFrameOption)
                        .into(photoView);
            }
        }
    }
}
