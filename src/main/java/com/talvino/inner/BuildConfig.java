package com.talvino.inner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvino.inner";
  public static final String BUILD_TYPE = "release";
  public static final String DEFAULT_BUILD_SDK_ENV = "publish";
  public static final String SDK_FILE = "mt-sdk-publish.conf";
  public static final int VERSION_CODE = 2021072802;
  public static final String VERSION_NAME = "2.3.3.1";
  public static final String LOCALE = "zh_cn";
}
