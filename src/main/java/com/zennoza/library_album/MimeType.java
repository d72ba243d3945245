/*
 * Lists the video formats the album accepts, each tying one MIME string to its file extensions.
 * toString yields the MIME string, so an entry used as text reads as, e.g., "video/mp4". The
 * static isImage and isVideo checks work on any MIME string, not only those listed.
 */
package com.zennoza.library_album;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 相册支持的视频类型：MIME 类型及其后缀名（小写，不带点）
 */
public enum MimeType {

    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mMimeTypeName;
    public final Set<String> mExtensions;

    MimeType(String mimeTypeName, String... extensions) {
        mMimeTypeName = mimeTypeName;
        // Duplicates collapse in the HashSet and the wrapper rejects changes, so callers can read
        // but not modify an entry's extensions.
        mExtensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(extensions)));
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }

    public static boolean isImage(String mimeType) {
        // Case-insensitive prefix test with a fixed locale, so "IMAGE/PNG" counts; null yields
        // false.
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("video");
    }
}
