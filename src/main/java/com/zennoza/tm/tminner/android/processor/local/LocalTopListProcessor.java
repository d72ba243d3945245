/*
 * Replaces the in-memory pinned-chat list with the user's rows from the top-list table, as a full
 * reset rather than a merge. If the query throws, the reset is skipped, the error is logged and
 * the previous in-memory list stays in place.
 */
package com.zennoza.tm.tminner.android.processor.local;

import com.zennoza.tm.tminner.android.processor.AbstractProcessor;
import com.zennoza.tm.tminner.greendao.DBHelper;
import com.zennoza.tm.tminner.sdkstorage.MTDtManager;
import com.prirator.android.lib.capability.log.L;

import greendao.gen.TopList;

import java.util.List;

/**
 * 本地置顶列表: 从数据库载入内存
 */
public class LocalTopListProcessor extends AbstractProcessor<String, Void> {
    private final L logger = new L(getClass().getSimpleName());

    @Override
    public Void doRequest(String userId) {
        try {
            List<TopList> topLists = DBHelper.getDefault().getTopListService().getTopList(userId);
            MTDtManager.getDefault().resetTopList(topLists);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return super.doRequest(userId);
    }
}
