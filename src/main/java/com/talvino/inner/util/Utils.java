/*
 * Collects stateless helpers used across screens: file type icons and size text, file copying and
 * cache deletion, and text encoding detection. It also has length counting for input limits,
 * status texts for file and schedule cards, URL checks against VPN lists, and small view, window
 * and keyboard tweaks. File-type decisions pass through fileTypeImgName, which maps a lower-cased
 * extension to an asset icon name; isPicFile and isSupportPre reuse those names as categories. The
 * FORMAT_ codes and their two conversion methods let an image suffix be stored as a number and
 * turned back into a suffix.
 */
package com.talvino.inner.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennoza.tm.tminner.android.pojo.ScheduleTypeEnum;
import com.zennoza.tm.tminner.android.pojo.message.VideoExtend;
import com.zennoza.tm.tminner.android.pojo.viewmodel.verification.FileDowmloadCode;
import com.zennoza.tm.tminner.util.SDKUtils;
import com.zennoza.tm.tminner.util.Util;
import com.talvino.inner.R;
import com.talvino.inner.constant.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 界面与文件的通用方法
 */
public class Utils {

    /**
     * Matches one char in the CJK unified ideograph range U+4E00 to U+9FA5; getStrLength applies
     * it to each char on its own.
     */
    private static final Pattern HAN = Pattern.compile("[\u4E00-\u9FA5]");

    /**
     * 图片格式编号(与 GlideUtil 保存图片时的后缀对应)
     */
    public static final int FORMAT_JPG = 0;
    /**
     * These codes are matched in both getFormatIntegerBySuffix and getSuffixByFormatInteger, so
     * changing one needs the same change in both switches.
     */
    public static final int FORMAT_PNG = 1;
    public static final int FORMAT_GIF = 2;
    public static final int FORMAT_BMP = 3;
    public static final int FORMAT_WEBP = 4;

    /**
     * 取文件后缀名, 没有后缀时为 "unkonw"
     */
    public static String getFileExt(String fileName) {
        return Util.getFileExt(fileName);
    }

    /**
     * 视频文件的格式
     */
    public static VideoExtend getVideoExtend(String path) {
        return Util.getVideoExtend(path);
    }

    /**
     * 文件大小: 1023 为 "1023B", 2048 为 "2.00KB", 依次 MB、GB
     */
    public static String FormetFileSize(long fileS) {
        // Thresholds are 1024, 1024² and 1024³; for example, 1536 gives "1.50KB". DecimalFormat
        // follows the default locale, so the decimal separator can differ between devices.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "MB";
        } else {
            return df.format((double) fileS / 1073741824) + "GB";
        }
    }

    /**
     * 文件类型图标, 取自 assets/file_type_img
     */
    public static Drawable fileTypeDrawable(Context context, String fileName) {
        // Lower-casing with Locale.ROOT lets "PDF" and "pdf" pick the same icon whatever the
        // device language.
        String name = fileTypeImgName(getFileExt(fileName).toLowerCase(Locale.ROOT));
        InputStream in = null;
        try {
            in = context.getAssets().open("file_type_img/" + name);
            return Drawable.createFromStream(in, name);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when the asset is missing or cannot be decoded, so callers must handle
            // a null drawable.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Any extension not listed falls to the text icon, including "txt", "webp" and an empty one.
     */
    private static String fileTypeImgName(String ext) {
        switch (ext) {
            case "doc":
            case "docx":
            case "docm":
            case "dotm":
            case "dotx":
                return "word_chat.png";
            case "ppt":
            case "pptx":
            case "pptm":
            case "ppsx":
            case "ppsm":
            case "potx":
            case "potm":
            case "ppam":
                return "ppt_chat.png";
            case "xls":
            case "xlsx":
            case "xlsm":
            case "xlam":
            case "xltx":
            case "xltm":
            case "xlsb":
                return "excel_chat.png";
            case "zip":
            case "rar":
            case "arj":
            case "gz":
            case "z":
            case "7z":
                return "zip_chat.png";
            case "html":
            case "htm":
                return "html_chat.png";
            case "exe":
            case "com":
                return "exe_chat.png";
            case "apk":
                return "apk_chat.png";
            case "pdf":
                return "pdf_chat.png";
            case "png":
            case "gif":
            case "bmp":
            case "jpg":
            case "jpeg":
                return "pic_chat.png";
            case "mp4":
            case "avi":
            case "mpg":
            case "mov":
            case "swf":
                return "video_chat.png";
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
                return "voice_chat.png";
            default:
                return "txt_chat.png";
        }
    }

    /**
     * 是否是图片文件
     */
    public static boolean isPicFile(String fileName) {
        // Only extensions in the picture case count, so "webp" files are not pictures here.
        return "pic_chat.png".equals(fileTypeImgName(getFileExt(fileName).toLowerCase(Locale.ROOT)));
    }

    /**
     * 是否支持在线预览(办公文档与 pdf、txt)
     */
    public static boolean isSupportPre(String fileName) {
        String name = fileTypeImgName(getFileExt(fileName).toLowerCase(Locale.ROOT));
        // "txt" is tested separately because it shares the default icon with every unknown
        // extension.
        return "word_chat.png".equals(name) || "ppt_chat.png".equals(name) || "excel_chat.png".equals(name)
                || "pdf_chat.png".equals(name) || "txt".equalsIgnoreCase(getFileExt(fileName));
    }

    /**
     * 图片后缀转格式编号, 未知后缀按 jpg
     */
    public static Integer getFormatIntegerBySuffix(String path) {
        String ext = getFileExt(path).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png":
                return FORMAT_PNG;
            case "gif":
                return FORMAT_GIF;
            case "bmp":
                return FORMAT_BMP;
            case "webp":
                return FORMAT_WEBP;
            default:
                // "jpeg" and any unknown suffix map to FORMAT_JPG, so converting back yields
                // "jpg".
                return FORMAT_JPG;
        }
    }

    /**
     * 格式编号转图片后缀
     */
    public static String getSuffixByFormatInteger(int format) {
        switch (format) {
            case FORMAT_PNG:
                return "png";
            case FORMAT_GIF:
                return "gif";
            case FORMAT_BMP:
                return "bmp";
            case FORMAT_WEBP:
                return "webp";
            default:
                return "jpg";
        }
    }

    /**
     * 复制文件, 成功返回 true
     */
    public static boolean fileChannelCopy(String source, String target) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            File targetFile = new File(target);
            // Missing parent directories are created first; FileOutputStream truncates and
            // overwrites an existing target.
            if (targetFile.getParentFile() != null && !targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            fi = new FileInputStream(source);
            fo = new FileOutputStream(targetFile);
            FileChannel in = fi.getChannel();
            FileChannel out = fo.getChannel();
            in.transferTo(0, in.size(), out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
                if (fo != null) {
                    fo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把文字画成图片(输入框中 @某人 整体显示与删除), 16sp, 主题蓝色
     */
    public static Bitmap String2Bitmap(Context context, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        paint.setColor(ContextCompat.getColor(context, R.color.title_bule));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Both sides are at least 1 because Bitmap.createBitmap throws on a zero size, which empty
        // text would otherwise produce.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so drawing at y = -ascent puts the tops of the tallest glyphs at the
        // bitmap's top edge and leaves room for descent below.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    /**
     * 文本文件的编码: 按 BOM 判断, 没有 BOM 时是合法 UTF-8 则为 "UTF-8", 否则 "GBK"
     */
    public static String codeString(String fileName) {
        byte[] head = new byte[3];
        byte[] all;
        try {
            File file = new File(fileName);
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
            try {
                // Only the first 8192 bytes are read and checked, so a file that becomes invalid
                // later still counts as UTF-8.
                int len = (int) Math.min(file.length(), 8192);
                all = new byte[len];
                int read = 0;
                while (read < len) {
                    int r = bin.read(all, read, len - read);
                    if (r < 0) {
                        break;
                    }
                    read += r;
                }
            } finally {
                bin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure is reported as GBK.
            return "GBK";
        }
        // In files shorter than three bytes the rest of head stays zero, so no BOM matches. An
        // empty file then passes isUtf8 and gives "UTF-8".
        System.arraycopy(all, 0, head, 0, Math.min(3, all.length));
        // The BOMs are tested in order: EF BB BF for UTF-8, then FF FE for UTF-16LE, then FE FF
        // for UTF-16BE.
        if ((head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        } else if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        } else if ((head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(all) ? "UTF-8" : "GBK";
    }

    /**
     * Walks the bytes as UTF-8 sequences: the lead byte fixes how many continuation bytes follow,
     * and each must have the form 10xxxxxx (masked with 0xC0 it equals 0x80). Lead bytes 0xC0,
     * 0xC1 and anything above 0xF4 are rejected. For example, 0xD6 0xD0 fails: 0xD6 asks for one
     * continuation byte, but 0xD0 masks to 0xC0.
     */
    private static boolean isUtf8(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            int follow;
            if (b < 0x80) {
                follow = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            // 截断在多字节字符中间的结尾不算错误
            for (int k = 1; k <= follow; k++) {
                if (i + k >= data.length) {
                    return true;
                }
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }

    /**
     * 输入长度: 汉字算 3, 表情算 4, 其他算 1
     */
    public static int getStrLength(String content) {
        if (content == null) {
            return 0;
        }
        int total = 0;
        // Counts per UTF-16 char, not per code point, so a character stored as a surrogate pair is
        // checked as two chars. For example, "ab" followed by one ideograph counts 1 + 1 + 3 = 5.
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (HAN.matcher(String.valueOf(c)).matches()) {
                total += 3;
            } else if (EmojiFilter.isEmojiCharacter(c)) {
                total += 4;
            } else {
                total += 1;
            }
        }
        return total;
    }

    /**
     * 字符数是否超过 num
     */
    public static boolean judgeStringNum(String str, int num) {
        // codePointCount counts a surrogate pair once; a null string is never over the limit.
        return str != null && str.codePointCount(0, str.length()) > num;
    }

    /**
     * 截取前 num 个字符
     */
    public static String subGroupName(String str, int num) {
        if (str == null || str.codePointCount(0, str.length()) <= num) {
            return str;
        }
        // offsetByCodePoints keeps the cut from splitting a surrogate pair. With num 2, "abc"
        // becomes "ab", and a string already within num comes back unchanged.
        return str.substring(0, str.offsetByCodePoints(0, num));
    }

    /**
     * 文件消息的状态文字; 发送方已发送的文件显示 "已发送"
     */
    public static String initFileStatus(String status, boolean isSend) {
        // status is compared as text with the decimal form of SEND_COMPLETE's code. Only the
        // sender gets this text; every other case goes to SDKUtils.
        if (isSend && status != null && String.valueOf(FileDowmloadCode.SEND_COMPLETE.getCode()).equals(status)) {
            return FileDowmloadCode.SEND_COMPLETE.getInformation();
        }
        return SDKUtils.initFileStatus(status);
    }

    /**
     * 日程卡片的状态文字
     */
    public static String initScheduleStatus(int type) {
        switch (ScheduleTypeEnum.parse(type)) {
            case TypeFinish:
                return "已完成";
            case TypeDelete:
                return "已删除";
            case TypeCancel:
                return "已取消";
            // Types other than finished, deleted and cancelled give an empty status.
            default:
                return "";
        }
    }

    /**
     * 白名单(Constants.vpnList)里的地址, 不用走 VPN 直接打开
     */
    public static boolean isVpnList(String url) {
        if (url == null || Constants.vpnList == null) {
            return false;
        }
        for (String item : Constants.vpnList) {
            // Empty entries are skipped because every string contains "", so one empty entry would
            // match every URL. Matching is by substring anywhere in the URL.
            if (item != null && !item.isEmpty() && url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 需要开启 VPN(极信加密)才能打开的地址
     */
    public static boolean isOpenVpnList(String url) {
        // This is a plain substring test, so the marker can appear anywhere in the URL, including
        // the query.
        return url != null && url.contains("vemic");
    }

    /**
     * 把 TextView 文字中 [start, end) 这一段设为 colorRes 的颜色
     */
    public static void changeTextViewMidColor(Context context, TextView textView, int colorRes, int start, int end) {
        CharSequence text = textView.getText();
        // Invalid ranges leave the text untouched. On "abcdef", start 1 and end 3 color "bc",
        // while start 3 and end 3 do nothing.
        if (text == null || start < 0 || start >= end || end > text.length()) {
            return;
        }
        // Copying into a SpannableStringBuilder keeps any spans the text already had and adds the
        // color on top.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusbg(Activity activity, int color) {
        // setStatusBarColor exists from API 21; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The color only shows when the status bar is not translucent and the window draws
            // system bar backgrounds, so both flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * 弹出软键盘
     */
    public static void popKeyboard(Context context, EditText editText) {
        // requestFocus fails on a view that is not focusable, so both focus flags are set before
        // it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 清除 WebView 的 cookie
     */
    public static void clearWebviewCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Removal runs asynchronously with no callback; flush writes the cookie store's current
        // state to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * 删除这些目录下的所有文件, 完成后回调
     */
    public static void clearCache(CleanedCallBack callBack, String... paths) {
        // Only the contents of each path are deleted; the directories named in paths remain. The
        // callback runs on the calling thread after all deletions, even when paths is null.
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    deleteFiles(new File(path));
                }
            }
        }
        if (callBack != null) {
            callBack.cleanUp();
        }
    }

    private static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A directory is emptied first because File.delete fails on a non-empty
                    // directory; failed deletes are ignored.
                    deleteFiles(child);
                }
                child.delete();
            }
        }
    }

    /**
     * 本机的 IPv4 地址(第一个非回环地址), 没有时为 ""
     */
    public static String getIPAddress(Context context) {
        try {
            // Takes the first non-loopback IPv4 address in interface enumeration order, whichever
            // interface that is; any exception yields "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
