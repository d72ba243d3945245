/*
 * Feeds a RecyclerView of album thumbnails straight from a media Cursor. Binding a position moves
 * the cursor to that row, builds a content Uri from the row's _id and mime type, and lets Glide
 * load it. swapCursor replaces the data source and tells the RecyclerView how the item set
 * changed, while getItemCount reports 0 whenever the cursor is null or closed.
 */
package com.talvino.inner.view.chatView;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zennoza.library_album.MimeType;
import com.talvino.inner.R;

public class BottomPreAlbumCursorAdapter extends RecyclerView.Adapter<BottomPreAlbumCursorAdapter.ViewHolder> {
    /**
     * Not closed by this adapter; whoever passes it to swapCursor keeps ownership.
     */
    private Cursor mCursor;
    private int mRowIDColumn;
    private RequestOptions requestOptions;

    public BottomPreAlbumCursorAdapter() {
        requestOptions = new RequestOptions()
                .placeholder(R.color.white)
                .dontAnimate()
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public Cursor getmCursor() {
        return mCursor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bottom_album, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 定位到当前条目对应的行
        if (!mCursor.moveToPosition(position)) {
            // An out-of-range row leaves the holder showing whatever it displayed before.
            return;
        }
        mCursor.getLong(mCursor.getColumnIndex("_id"));
        String type = mCursor.getString(mCursor.getColumnIndex("mime_type"));
        // Images and videos resolve against their own MediaStore tables; any other mime type falls
        // back to the generic external Files table.
        Uri collection = MimeType.isImage(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                MimeType.isVideo(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Files.getContentUri("external");

        long id = mCursor.getLong(mCursor.getColumnIndex("_id"));
        Uri mediaUri = ContentUris.withAppendedId(collection, id);
        Glide.with(holder.imageView)
                .load(mediaUri)
                .apply(requestOptions)
                .into(holder.imageView);
    }

    public void swapCursor(Cursor newCursor) {
        // Passing the same cursor again is a no-op and avoids a redundant full refresh.
        if (mCursor == newCursor) {
            return;
        }
        if (newCursor != null) {
            mCursor = newCursor;
            mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
            notifyDataSetChanged();
        } else {
            // Reported before mCursor is cleared, because getItemCount must still return the old
            // count at this point.
            notifyItemRangeRemoved(0, getItemCount());
            mCursor = null;
            mRowIDColumn = -1;
        }
    }

    @Override
    public int getItemCount() {
        return isDataValid(mCursor) ? mCursor.getCount() : 0;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView mSelector;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_bottom_album_image);
            mSelector = itemView.findViewById(R.id.iv_bottom_album_selector);
        }
    }
}
