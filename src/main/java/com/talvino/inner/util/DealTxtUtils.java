/*
 * Builds clickable chat text. Plain messages go through buildLinkSpan: expressions are replaced
 * via MessageUtils, then links and phone numbers get ClickableSpans that report their type and
 * matched text to SpanPhoneLinkCallBack. For official-account messages, @tm@ marks become line
 * breaks and labels from a map are replaced with display names wired to SpanTextCallBack. The
 * resulting pieces are laid out as TextViews, with an optional "more" entry. Each TextView this
 * class fills with spans also gets LinkMovementClickMethod as its movement method.
 */
package com.talvino.inner.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvino.inner.R;
import com.talvino.inner.activity.chat.impl.SpanPhoneLinkCallBack;
import com.talvino.inner.activity.chat.impl.SpanTextCallBack;
import com.talvino.inner.testben.ShowPhotoBean;
import com.zennoza.tm.tminner.util.decodeMessage.MessageUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息文字处理: 表情换成图片, 链接(类型 1)和电话号码(类型 0)可点击, 公众号消息的标签可点击
 */
public class DealTxtUtils {
    /** 链接 */
    private static final Pattern LINK_PATTERN = Pattern.compile(
            "((https?://)|(www\\.))[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
    /** 手机号或座机号 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");
    /** 公众号消息标签一次最多显示的条数, 多出的由"更多"展开 */
    private static final int MAX_LABLE_COUNT = 8;
    /**
     * Shared by link, phone, label, help-text and "more" styling.
     */
    private static final int LINK_COLOR = Color.parseColor("#3A81C4");

    /**
     * Used only to open the help page from getClickableSpanForDetail.
     */
    private Context mContext;

    private DealTxtUtils(Context context) {
        mContext = context;
    }

    /**
     * Each call creates a new instance bound to the given context.
     */
    public static DealTxtUtils newInstans(Context context) {
        return new DealTxtUtils(context);
    }

    /**
     * 公众号图片消息的地址包装成看图页的一项
     */
    public static ShowPhotoBean structureNewMsg(String url) {
        return new ShowPhotoBean(url, 0, "", url, "");
    }

    /**
     * 聊天文字: 表情, 链接和电话号码可点击
     */
    public void getClickableSpan(TextView textView, String text, SpanPhoneLinkCallBack callBack) {
        // The spans are built fresh for every call, so the callback captured is the one passed
        // this time.
        textView.setText(buildLinkSpan(text, callBack));
        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * Same handling as plain chat text.
     */
    public void getClickableSpanForOfficialMsg(TextView textView, String text, SpanPhoneLinkCallBack callBack) {
        getClickableSpan(textView, text, callBack);
    }

    public void dealTextForContent(TextView textView, String text, SpanPhoneLinkCallBack callBack) {
        getClickableSpan(textView, text, callBack);
    }

    /**
     * 公众号消息没有标签说明时的一段文字
     */
    public SpannableString getClickableSpanForOfficialMsgWithMetaIsNull(String text, SpanPhoneLinkCallBack callBack) {
        // Returns the span without a TextView, so the caller must set a movement method itself for
        // the clicks to register.
        return buildLinkSpan(text, callBack);
    }

    /**
     * 整段提示文字可点击, 点击打开帮助页
     */
    public void getClickableSpanForDetail(TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        // A single span over the whole text, from 0 to its length; an empty text gets a
        // zero-length span.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewUtils.jumpWebView(mContext, "file:///android_asset/open.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * 公众号消息的分段标记 @tm@ 换成换行
     */
    public String dealWithOfficalMsg(String msg) {
        if (msg == null) {
            return "";
        }
        // split drops trailing empty parts. For example, "a@tm@\r\nb" splits into "a" and "\r\nb",
        // which gives "a\nb"; "a@tm@" gives just "a".
        String[] parts = msg.split("@tm@");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Only one leading CRLF per part is removed, so the new line break does not stack on
            // an existing one.
            if (part.startsWith("\r\n")) {
                part = part.replaceFirst("\r\n", "");
            }
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * 公众号消息的标签: map 的键是消息中的标签, 值是标签说明(JSON, type 为点击类型, nickName 为显示名);
     * 标签换成显示名并可点击, 点击回调 msgLableByType(type, 说明, 公众号 id, 消息 id, 标签)
     */
    public SpannableString differOfficialMsgLable(String msg, Map<String, String> map, final SpanTextCallBack callBack,
                                                  final String officialId, final String svrMsgId) {
        // A null msg is treated as empty. The map is iterated directly, so it must not be null.
        SpannableStringBuilder builder = new SpannableStringBuilder(msg == null ? "" : msg);
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            final String key = entry.getKey();
            JSONObject desc = JSONObject.parseObject(entry.getValue());
            // Entries whose value parses to no object, or whose key is null or empty, are skipped.
            // An empty key would match at every position.
            if (desc == null || key == null || key.isEmpty()) {
                continue;
            }
            // getIntValue gives 0 when "type" is missing.
            final int type = desc.getIntValue("type");
            // Without nickName, the key itself is shown, but it still becomes clickable.
            String label = desc.containsKey("nickName") ? desc.getString("nickName") : key;
            // Searches the current text, which includes earlier replacements. A key that appears
            // inside a label inserted by an earlier entry can therefore match there too.
            int start = builder.toString().indexOf(key);
            while (start >= 0) {
                builder.replace(start, start + key.length(), label);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (callBack != null) {
                            // The callback receives the raw JSON value and the original key, not
                            // the displayed label.
                            callBack.msgLableByType(type, entry.getValue(), officialId, svrMsgId, key);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(LINK_COLOR);
                        ds.setUnderlineText(false);
                    }
                }, start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the inserted label, so a label containing its own key
                // is not replaced again. For example, with key "[a]" and label "Alpha", "x[a]y[a]"
                // becomes "xAlphay[a]" with a span at 1–6. The next search starts at 6, finds 7,
                // and gives "xAlphayAlpha".
                start = builder.toString().indexOf(key, start + label.length());
            }
        }
        return new SpannableString(builder);
    }

    public void getClickableSpanForOfficialMsgLable(TextView textView, String content, Map<String, String> map,
                                                    SpanTextCallBack callBack, String officialId, String svrMsgId) {
        textView.setText(differOfficialMsgLable(content, map, callBack, officialId, svrMsgId));
        textView.setMovementMethod(LinkMovementClickMethod.getInstance());
    }

    /**
     * 公众号消息的各段依次放进 linearLayout; showMore 时只放前 8 段, 再放一个"更多", 点击回调 msgLableMore
     */
    public void addOfficialMsgLable(final Context context, final LinearLayout linearLayout,
                                    final List<SpannableString> contents, boolean showMore, final SpanTextCallBack callBack) {
        // Cleared first, so repeated calls, for example after expanding, do not duplicate rows.
        linearLayout.removeAllViews();
        // With 11 contents and showMore set, 8 rows plus "more" are shown; with showMore false,
        // all 11 rows are shown.
        int count = showMore ? Math.min(MAX_LABLE_COUNT, contents.size()) : contents.size();
        for (int i = 0; i < count; i++) {
            TextView textView = new TextView(context);
            textView.setText(contents.get(i));
            textView.setMovementMethod(LinkMovementClickMethod.getInstance());
            linearLayout.addView(textView);
        }
        // "More" appears only when there are more than 8 contents. Exactly 8 shows all of them
        // with no extra row.
        if (showMore && contents.size() > MAX_LABLE_COUNT) {
            TextView more = new TextView(context);
            more.setText(R.string.official_msg_more);
            more.setTextColor(LINK_COLOR);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // The same layout and full list are handed back, so the callback can
                        // re-render, for example with showMore false.
                        callBack.msgLableMore(context, linearLayout, contents);
                    }
                }
            });
            linearLayout.addView(more);
        }
    }

    private SpannableString buildLinkSpan(String text, final SpanPhoneLinkCallBack callBack) {
        // Matching runs on the expression-processed text, so match offsets line up with the
        // returned spannable.
        SpannableString spannable = MessageUtils.handlerExpression(text);
        String content = spannable.toString();
        Matcher link = LINK_PATTERN.matcher(content);
        // Links are marked first, as type 1.
        while (link.find()) {
            setLinkSpan(spannable, link.start(), link.end(), 1, link.group(), callBack);
        }
        Matcher phone = PHONE_PATTERN.matcher(content);
        while (phone.find()) {
            // A phone match overlapping any ClickableSpan already present, such as digits inside a
            // link, is not marked again. The lookarounds reject digits inside a longer run:
            // "13812345678" matches, but a 12-digit run starting 1 does not.
            if (spannable.getSpans(phone.start(), phone.end(), ClickableSpan.class).length == 0) {
                setLinkSpan(spannable, phone.start(), phone.end(), 0, phone.group(), callBack);
            }
        }
        return spannable;
    }

    private void setLinkSpan(SpannableString spannable, int start, int end, final int type, final String value,
                             final SpanPhoneLinkCallBack callBack) {
        // The click reports the type (1 for a link, 0 for a phone number) with the matched text.
        // These spans are underlined, unlike label spans.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callBack != null) {
                    callBack.msgLinkType(type, value);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(true);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
