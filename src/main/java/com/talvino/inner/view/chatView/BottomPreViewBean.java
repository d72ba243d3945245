/*
 * Copies one MediaStore row into a serializable value when it is constructed, and resolves a file
 * path from a content URI built from the row id. The cursor must already sit on the row, and the
 * bean keeps no reference to it afterwards. The selection flag is separate UI state and is not
 * read from the cursor.
 */
package com.talvino.inner.view.chatView;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.talvino.inner.application.TMApplication;
import com.zennoza.library_album.MimeType;
import com.zennoza.library_album.internal.utils.PathUtils;

import java.io.Serializable;

/**
 * 聊天底部相册中的一张图片或一段视频: 取自媒体库查询的当前行, 带选中状态
 */
public class BottomPreViewBean implements Serializable {
    private long id;
    private String path;
    private String mimeType;
    private long size;
    private long duration;
    /**
     * Picker selection state. It starts false and only setSelector changes it.
     */
    private boolean selector;

    public BottomPreViewBean(Cursor cursor) {
        // The query's projection must include _ID, MIME_TYPE, SIZE and DURATION, because
        // getColumnIndex returns -1 for a column that is missing.
        id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
        // The collection follows the MIME type: images go to the Images table, videos to the Video
        // table, and anything else to the external Files table. For example, "video/mp4" with id
        // 42 gives the Video external URI with /42 appended.
        Uri collection = MimeType.isImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : (MimeType.isVideo(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external"));
        // Uses the application context because the bean has no context of its own.
        path = PathUtils.getPath(TMApplication.getContext(), ContentUris.withAppendedId(collection, id));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
