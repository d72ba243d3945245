/*
 * Sets the JVM default locale and returns a context built from a copied configuration that uses
 * the given locale.
 */
package com.zennoza.tm.tminner.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 语言设置
 */
public class LocalManageUtil {

    /**
     * 返回使用指定语言的 Context
     */
    public static Context setLocal(Context context, Locale locale) {
        // Changes the default for the whole process, not only for the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
