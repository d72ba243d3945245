/*
 * Reads the user's quick-reply phrases from the "listQuickReply" key of the JSON commonSettings in
 * the local settings row and gives them to MTDtManager. If any step is missing or parsing throws,
 * the built-in list is used instead.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.Settings;
import greendao.util.GeneralUtils;

import java.util.List;

/**
 * LocalQuickReplyProcessor：本地数据库快捷回复语
 */
public class LocalQuickReplyProcessor extends AbstractProcessor<String, Void> {

    /**
     * JSON array of four default phrases, parsed on each call to setDefaultQuickReply.
     */
    private String quickReplyString = "[\"OK，没问题。\",\"我知道了，谢谢！\",\"现在忙，一会儿和您联系！\",\"那么晚，还在加班，辛苦了！\"]";
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String userId) {

        try {
            // 从本地获取用户个人设置
            Settings cacheSettings = DBHelper.getDefault().getSettingService().getUserSetting(userId);
            // The default list is used when there is no settings row, commonSettings is empty, the
            // key is absent, its value is empty, or parsing throws. For example, a commonSettings
            // of {} ends in the default list.
            if (cacheSettings != null && GeneralUtils.isNotNullOrEmpty(cacheSettings.getCommonSettings())) {
                JSONObject jSettings = JSON.parseObject(cacheSettings.getCommonSettings());

                if (jSettings.containsKey("listQuickReply")) {
                    String settingListQuickReply = jSettings.getString("listQuickReply");

                    if (GeneralUtils.isNotNullOrEmpty(settingListQuickReply)) {
                        List<String> quickReplyList = JSONObject.parseArray(settingListQuickReply, String.class);
                        MTDtManager.getDefault().setQuickReplyList(quickReplyList);
                    } else {
                        setDefaultQuickReply();
                    }
                } else {
                    setDefaultQuickReply();
                }
            } else {
                setDefaultQuickReply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultQuickReply();
        }

        // A quick-reply list, loaded or default, is always set before super.doRequest is called.
        return super.doRequest(userId);
    }

    private void setDefaultQuickReply() {

        List<String> quickReplyList = JSONObject.parseArray(quickReplyString, String.class);
        MTDtManager.getDefault().setQuickReplyList(quickReplyList);
    }
}
