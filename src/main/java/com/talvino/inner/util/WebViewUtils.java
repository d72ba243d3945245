/*
 * Starts WebViewActivity with the URL passed in the "web_view_url" extra.
 */
package com.talvino.inner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvino.inner.R;
import com.talvino.inner.activity.webview.WebViewActivity;

/**
 * 在应用内网页界面打开链接
 */
public class WebViewUtils {

    public static void jumpWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url", url);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The slide transition applies only when an Activity started it, right after
        // startActivity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
