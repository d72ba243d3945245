/*
 * Opens a local file in another app through ACTION_VIEW, choosing the MIME type from the
 * extension.
 */
package com.talvino.inner.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名对应的 MIME 类型, 用其它应用打开本地文件
 */
public class OpenFilesUtil {
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.talvino.inner.fileprovider";

    public static void openFile(Context context, File file, String ext) {
        String mime = null;
        if (ext != null) {
            // Lowercased because MimeTypeMap's lookup is case-sensitive. For example, "PDF"
            // becomes "pdf", which gives application/pdf.
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        }
        if (mime == null) {
            mime = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mime);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("OpenFilesUtil", "no app opens " + mime);
        }
    }
}
