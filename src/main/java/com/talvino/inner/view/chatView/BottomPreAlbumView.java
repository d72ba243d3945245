/*
 * Shows a bottom panel with a horizontal strip of recent device photos and short videos, plus a
 * Send button and an Album button. Media rows come from a MediaStore query run through the host
 * Activity's LoaderManager. Each finished load rebuilds the item list but keeps the id and
 * selection of items already shown, and a content observer restarts the load when the image store
 * changes. The adapter reports selections through imageSelector, which drives the Send label, and
 * Send hands the chosen paths to the listener as images or videos. An event-bus subscription
 * clears the selection on request; it is made in the constructor, disposed on detach and renewed
 * on re-attach.
 */
package com.talvino.inner.view.chatView;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.zennoza.library_album.MimeType;
import com.zennoza.library_album.internal.utils.PathUtils;
import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel;
import com.zennoza.tm.tminner.utility.MTRxBus;
import com.zennoza.tm.tminner.util.HandlerMsg;
import com.talvino.inner.R;
import com.talvino.inner.album.ChatBottomPreActivity;
import com.talvino.inner.bridge.cache.sharePref.FTSharedPrefManager;
import com.talvino.inner.bridge.cache.sharePref.sharePrefItem.FTSharedPrefSetting;
import com.talvino.inner.util.DensityUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BottomPreAlbumView extends RelativeLayout implements View.OnClickListener, BottomPreAlbumAdapter.ImageSelectorListener, LoaderManager.LoaderCallbacks<Cursor>, OnItemChildClickListener {

    /**
     * May be null; both buttons then do nothing except report the click to analytics.
     */
    private BottomPreAlbumClickListener bottomPreAlbumClickListener;

    private TextView tvSend;
    private TextView tvAlbum;
    private BottomPreAlbumAdapter adapter;
    /**
     * Paths last reported by the adapter's selection callback. Send forwards this list as it is.
     */
    private List<String> paths = new ArrayList<>();

    /**
     * Items backing the adapter. This same list object is handed to the adapter at construction
     * and is refilled in place on every load.
     */
    private List<BottomPreViewBean> datas = new ArrayList<>();
    /**
     * Columns requested from the media query. The cursor row for each kept item is handed to
     * BottomPreViewBean.
     */
    private static final String[] STORE_IMAGES = {
            "_id",
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
    };
    
    /**
     * Intent extra keys for ChatBottomPreActivity: the items to preview, the index to open at, and
     * the selected paths.
     */
    public static final String BOTTOM_PRE_DATA = "BOTTOM_PRE_DATA";
    public static final String BOTTOM_PRE_CLICK_POSITION = "BOTTOM_PRE_CLICK_POSITION";
    public static final String BOTTOM_PRE_SELECTOR = "BOTTOM_PRE_SELECTOR";

    /**
     * Set to null after detach, which lets onAttachedToWindow subscribe again.
     */
    private Disposable subscribe;

    /**
     * Null while no observer is registered.
     */
    private AlbumChangeObserver albumChangeObserver;

    public void setBottomPreAlbumClickListener(BottomPreAlbumClickListener bottomPreAlbumClickListener) {
        this.bottomPreAlbumClickListener = bottomPreAlbumClickListener;
    }

    public BottomPreAlbumView(Context context) {
        super(context);
        init(context);
    }

    public BottomPreAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomPreAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * subscribeReset runs before the adapter exists, so its callback checks for null. initData
     * must follow initView because onLoadFinished uses the adapter, and initListener needs the
     * buttons created by initView.
     */
    private void init(Context context) {
        subscribeReset();
        initView(context);
        initData();
        initListener();
    }

    private void subscribeReset() {
        subscribe = MTRxBus.getDefault().tObservable(MessageModel.class).subscribe(new Consumer<MessageModel>() {
            @Override
            public void accept(MessageModel messageModel) throws Exception {
                if (messageModel != null) {
                    // 9105: reset the album selection
                    if (messageModel.getType() == HandlerMsg.WHAT_CLEAN_BOTTOM_ALBUM_PRE) {
                        if (adapter != null) {
                            adapter.dataReset();
                        }
                    }
                }
            }
        });
    }

    private void initView(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        tvSend = new TextView(context);
        // The fixed ids 1 and 2 are what onClick switches on, and the strip is placed ABOVE id 1.
        tvSend.setId(1);
        tvSend.setGravity(Gravity.CENTER);
        tvSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvSend.setTextColor(ContextCompat.getColor(context, R.color.white));
        tvSend.setBackgroundResource(R.drawable.green_btn_small_selector);
        tvSend.setText(R.string.send);
        // Stays disabled until imageSelector reports at least one selected path.
        tvSend.setEnabled(false);
        LayoutParams layoutParamsTvSend = new LayoutParams(DensityUtil.dip2px(73.5f), DensityUtil.dip2px(44));
        layoutParamsTvSend.addRule(ALIGN_PARENT_BOTTOM);
        layoutParamsTvSend.addRule(ALIGN_PARENT_RIGHT);
        tvSend.setLayoutParams(layoutParamsTvSend);
        addView(tvSend);

        tvAlbum = new TextView(context);
        tvAlbum.setId(2);
        tvAlbum.setGravity(Gravity.CENTER);
        tvAlbum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvAlbum.setTextColor(ContextCompat.getColor(context,R.color.app_main_color));
        tvAlbum.setText(R.string.album);
        LayoutParams layoutParamsTvAlbum = new LayoutParams(DensityUtil.dip2px(73.5f), DensityUtil.dip2px(44));
        layoutParamsTvAlbum.addRule(ALIGN_PARENT_LEFT);
        layoutParamsTvAlbum.addRule(ALIGN_PARENT_BOTTOM);
        tvAlbum.setLayoutParams(layoutParamsTvAlbum);
        addView(tvAlbum);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new AlbumPreRecyDecoration());
        LayoutParams recyLayoutParms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The strip fills the space above the Send button, leaving the 44dp button row at the
        // bottom.
        recyLayoutParms.addRule(ABOVE, 1);
        recyclerView.setLayoutParams(recyLayoutParms);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        // The third argument is the keyboard height saved in settings, defaulting to 220dp
        // converted to pixels.
        adapter = new BottomPreAlbumAdapter(R.layout.item_chat_bottom_album, datas, new FTSharedPrefSetting(getContext(),FTSharedPrefManager.getPrefNameSetting()).getUserKeyboardHeight(DensityUtil.dip2px(220f)));
        adapter.setEmptyView(View.inflate(getContext(), R.layout.album_bottom_pre_empty, null));
        adapter.setImageSelectorListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
    }

    private void initData() {
        // The view's context must be an Activity, or this cast throws. initLoader with id 1001
        // reuses a loader already registered under that id and starts a query only when none
        // exists.
        LoaderManager loaderManager = ((Activity) getContext()).getLoaderManager();
        loaderManager.initLoader(1001, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i("onLoadFinished", "onCreateLoader: .");
        // The external Files table returns images and videos in one cursor, newest modification
        // first. A limit parameter of 30 is added to the URI.
        Uri mImageUri = MediaStore.Files.getContentUri("external");
        Uri uri = mImageUri.buildUpon().appendQueryParameter("limit", "30").build();
        // images, or videos up to three minutes, with a non-empty file
        String selection = "(media_type=? OR (media_type=? AND duration<=3*60*1000)) AND _size>0";
        // The order of the arguments matches the selection: the first ? is the image media type
        // and the second is the video media type.
        String[] selectionArg = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        return new CursorLoader(getContext(), uri, STORE_IMAGES, selection, selectionArg, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the current items and the adapter untouched.
        if (data == null) {
            return;
        }
        List<BottomPreViewBean> newDatas = new ArrayList<>();
        // moveToNext walks on from the cursor's current position; a fresh cursor starts before its
        // first row.
        while (data.moveToNext()) {
            final String mediaType = data.getString(data.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
            // Builds a content URI from the row id. It uses the images collection or the videos
            // collection depending on the MIME type, and the generic files collection otherwise,
            // so that PathUtils can resolve it to a file path.
            Uri itemUri = ContentUris.withAppendedId(
                    MimeType.isImage(mediaType)
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : (MimeType.isVideo(mediaType)
                            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external")),
                    data.getLong(data.getColumnIndex(MediaStore.MediaColumns._ID)));

            File file = new File(PathUtils.getPath(getContext(),itemUri));
            // The query's _size>0 filter relies on the stored size. This check also drops rows
            // whose file is absent or empty on disk.
            if (file.exists() && file.length() > 0){
                BottomPreViewBean bottomPreViewBean = new BottomPreViewBean(data);
                newDatas.add(bottomPreViewBean);
            }
        }

        // An entry with the same path as one already shown keeps that entry's id and selection. If
        // several old entries share a path, the last one wins.
        for (BottomPreViewBean newData : newDatas) {
            for (BottomPreViewBean data1 : datas) {
                if (newData.getPath().equals(data1.getPath())) {
                    newData.setId(data1.getId());
                    newData.setSelector(data1.isSelector());
                }
            }
        }
        // The list is cleared and refilled instead of being replaced, because the adapter was
        // given this exact list object.
        datas.clear();
        datas.addAll(newDatas);
        Log.i("onLoadFinished", "onLoadFinished: ." + 1);
        adapter.notifyDataSetChanged();
        adapter.notifySelector();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.i("onLoadFinished", "onLoaderReset: .");
    }

    /**
     * Hands selection changes made elsewhere, with their collection type, to the adapter. Does
     * nothing before the adapter exists.
     */
    public void refreshPreAlbum(List<String> paths, int mCollectionType) {
        if (adapter != null)
            adapter.notifySelector(paths, mCollectionType);
    }

    private void initListener() {
        tvSend.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
    }

    @Override
    public void imageSelector(List<String> paths) {
        // An empty list disables Send and restores the plain label. With three paths, the label
        // becomes the send text prefixed with (3).
        tvSend.setEnabled(paths.size() > 0);
        // Keeps a reference to the list, not a copy.
        this.paths = paths;
        if (paths.size() > 0){
            tvSend.setText("(" + paths.size() + ")" + "发送");
        }else {
            tvSend.setText("发送");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // Sending needs a listener and at least one selected path.
                if (bottomPreAlbumClickListener != null && paths != null && paths.size() > 0) {
                    // collection type 1: images, 2: videos
                    if (adapter.getmCollectionType() == 1) {
                        bottomPreAlbumClickListener.sendImages(paths);
                    } else if (adapter.getmCollectionType() == 2) {
                        bottomPreAlbumClickListener.sendVideos(paths);
                    }
                    // The selection is cleared after the paths are handed over, even when the
                    // collection type is neither 1 nor 2 and nothing was sent.
                    adapter.dataReset();
                }
                break;
            case 2:
                if (bottomPreAlbumClickListener != null) {
                    bottomPreAlbumClickListener.albumClick();
                }
                break;
        }
        // Every click on either button is reported to the analytics helper after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the preview screen for the tapped thumbnail. Tapping an unselected item previews all
     * loaded items, starting at the tapped index. Tapping a selected item previews only the
     * selected items, and position is changed to the tapped item's index in that shorter list.
     * Example: with items A (selected), B and C (selected), a tap on C gives the list [A, C] and
     * position 1, because selectedPosition takes the list size before C is added.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.iv_bottom_album_image:
                ArrayList<BottomPreViewBean> selectedItems = new ArrayList<>();
                if (!datas.get(position).isSelector()) {
                    for (BottomPreViewBean data1 : datas) {
                        selectedItems.add(data1);
                    }
                } else {
                    String selectedUri = datas.get(position).getPath();
                    int selectedPosition = 0;
                    for (BottomPreViewBean data1 : datas) {
                        if (selectedUri.equals(data1.getPath())) {
                            selectedPosition = selectedItems.size();
                        }
                        if (data1.isSelector()){
                            selectedItems.add(data1);
                        }
                    }
                    position = selectedPosition;
                }
                // Copies the selected paths, so the preview screen gets a snapshot that later
                // adapter changes cannot alter.
                ArrayList<String> selectedPaths = new ArrayList<>(this.adapter.getSelectorPaths());
                Intent intent = new Intent(getContext(), ChatBottomPreActivity.class);
                intent.putExtra(BOTTOM_PRE_DATA, selectedItems);
                intent.putExtra(BOTTOM_PRE_CLICK_POSITION, position);
                intent.putStringArrayListExtra(BOTTOM_PRE_SELECTOR,selectedPaths);
                intent.putExtra("extra_result_selection_type", this.adapter.getmCollectionType());
                ((Activity) getContext()).startActivityForResult(intent, 1008);
                break;
        }
    }

    /**
     * Callbacks to the host. albumClick handles the Album button; sendImages or sendVideos
     * receives the selected paths when Send is pressed.
     */
    interface BottomPreAlbumClickListener {

        void albumClick();

        void sendImages(List<String> data);

        void sendVideos(List<String> path);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already subscribed, so this only subscribes again after a detach disposed the
        // subscription.
        if (subscribe == null) {
            subscribeReset();
        }
        if (albumChangeObserver == null) {
            // The Handler is bound to the thread that attaches the view, which is the main thread
            // for views, so onChange runs there.
            albumChangeObserver = new AlbumChangeObserver(new Handler());
            // Watches the images collection and all URIs beneath it.
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, albumChangeObserver);
        }
    }

    /**
     * On any change, restarts loader 1001. That discards the previous load, reruns the query and
     * delivers a fresh cursor to onLoadFinished.
     */
    public class AlbumChangeObserver extends ContentObserver {

        public AlbumChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LoaderManager loaderManager = ((Activity) getContext()).getLoaderManager();
            loaderManager.restartLoader(1001, null, BottomPreAlbumView.this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both fields are set back to null so that a later re-attach sets them up again.
        if (subscribe != null) {
            subscribe.dispose();
            subscribe = null;
        }
        if (albumChangeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(albumChangeObserver);
            albumChangeObserver = null;
        }
    }

    /**
     * Uses 2px on inner edges and 4px on the outer edges and the top. Neighbouring items are
     * therefore 2+2=4px apart, the same as the 4px margins at the ends of the strip.
     */
    public static class AlbumPreRecyDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int itemPosition = parent.getChildAdapterPosition(view);
            outRect.top = 2 * 2;
            if (itemPosition == 0) {
                outRect.left = 2 * 2;
            } else {
                outRect.left = 2;
            }
            if (itemPosition == (parent.getAdapter().getItemCount() - 1)) {
                outRect.right = 2 * 2;
            } else {
                outRect.right = 2;
            }
        }
    }
}
