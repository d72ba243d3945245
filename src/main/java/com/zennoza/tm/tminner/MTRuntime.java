/*
 * Reads SDK settings from JVM system properties on every call, with nothing cached, so a changed
 * property takes effect on the next read. An unset key reads as an empty string: the parsing
 * getters then fall back to defaults, while the URL getters just join whatever text they get.
 * Connection state is asked from the core service's TCP connection each time. The message tags are
 * fixed strings.
 */
package com.zennoza.tm.tminner;

import com.zennoza.tm.tminner.android.AndroidPhone;
import com.zennoza.tm.tminner.mtcore.MTCoreService;

/**
 * 运行时配置: 服务器地址、HTTP 地址、NTP 服务器及消息中的占位标记.
 * The values come from system properties, which APPConfiguration.init loads from the asset
 * mt-sdk-publish.conf before the SDK starts.
 */
public class MTRuntime {

    public enum Network {
        CONNECTED,
        DISCONNECTED
    }

    private static final String PIC_TAG = "/:b0";
    private static final String VIDEO_TAG = "/:video";
    private static final String VOICE_TAG = "/:voice";
    private static final String FILE_TAG = "/:offline_file";
    private static final String MEMBER_TAG = "/:@TA";
    private static final String ALL_MEMBER_TAG = "/:@ALL";

    private static String get(String key) {
        return System.getProperty(key, "");
    }

    /**
     * "host" or "host:port" entries, separated by commas.
     */
    public static String[] getServers() {
        // Whitespace around commas is dropped, e.g. "a:80 , b" gives ["a:80", "b"]; when the
        // property is unset the result is one empty string, not an empty array.
        return get("mt.servers").split("\\s*,\\s*");
    }

    public static String getHttpServer() {
        return get("mt.http.server");
    }

    public static String getNTPServer() {
        return get("mt.ntp.server");
    }

    public static int getNTPPort() {
        try {
            // Unset or non-numeric text throws here and lands on 123, the standard NTP port.
            return Integer.parseInt(get("mt.ntp.port"));
        } catch (NumberFormatException e) {
            return 123;
        }
    }

    public static String getLogFileUploadUrl() {
        return getHttpServer() + get("mt.log.upload.path");
    }

    public static String getRtcRoomImageDownloadUrl(String fileId, int width, int height) {
        // The property is a format template that takes fileId, width and height in that order; a
        // specifier that does not fit its argument makes String.format throw.
        return getHttpServer() + String.format(get("mt.rtc.image.path"), fileId, width, height);
    }

    public static boolean isEnableInterNational() {
        return Boolean.parseBoolean(get("mt.international"));
    }

    public static String getCliVersion() {
        // Null until AndroidPhone.initDevice has run.
        return AndroidPhone.getInstance().getVersion();
    }

    public static boolean isConnected() {
        return MTCoreService.getService().getTcpService().isConnected();
    }

    public static Network getNetwork() {
        return isConnected() ? Network.CONNECTED : Network.DISCONNECTED;
    }

    public static String getPicTag() {
        return PIC_TAG;
    }

    public static String getVideoTag() {
        return VIDEO_TAG;
    }

    public static String getVoiceTag() {
        return VOICE_TAG;
    }

    public static String getFileTag() {
        return FILE_TAG;
    }

    public static String getMemberTag() {
        return MEMBER_TAG;
    }

    public static String getAllMemberTag() {
        return ALL_MEMBER_TAG;
    }
}
