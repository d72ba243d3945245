/*
 * Classifies URLs found in text messages. One check asks whether a URL contains either
 * study-center host string. The other asks whether a URL is a login-center URL carrying a given
 * old URL as its fromurl or returnurl parameter.
 */
package com.talvino.inner.util.message;

import com.prirator.android.lib.util.GeneralUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 描    述：textMessage处理类
 */
public class TextMessageUtil {

    public static final String STUDY_URL1 = "short.yunxuetang.cn";
    public static final String STUDY_URL2 = "learning.example";

    /**
     * Plain substring test, so the host may appear anywhere in the URL; url must be non-null.
     */
    public static boolean isStudyCenterUrl(String url) {
        return url.contains(STUDY_URL1) || url.contains(STUDY_URL2);
    }

    public static boolean isLoginCenterUrl(String oldUrl, String url) {
        // A null or empty oldUrl never matches; url itself is not null-checked.
        if (GeneralUtils.isNullOrEmpty(oldUrl)) {
            return false;
        }
        try {
            // The old URL is matched in URL-encoded form, directly after the parameter name and equals sign.
            return url.contains("fromurl=" + URLEncoder.encode(oldUrl, "UTF-8"))
                    || url.contains("returnurl=" + URLEncoder.encode(oldUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice this path is not
            // reached and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

}
