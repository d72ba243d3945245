/*
 * Records system notifications and tracks whether each has been handled for a user and command,
 * optionally narrowed by contact and related id. A new notification takes its processed flag from
 * earlier handled rows with the same keys. processed() marks every matching pending row as handled
 * in one batch. The check and the marking build the same filter, so the overloads must change
 * together.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.ISystemNotifyService;
import com.zennoza.tm.tminner.utility.NTPTime;

import greendao.gen.DaoSession;
import greendao.gen.SystemNotify;
import greendao.gen.SystemNotifyDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class SystemNotifyService implements ISystemNotifyService {
    private SystemNotifyDao dao;

    public SystemNotifyService(DaoSession daoSession) {
        // A null session throws NullPointerException at this call.
        dao = daoSession.getSystemNotifyDao();
    }

    @Override
    public void add(SystemNotify notify) {
        // The check leaves out relatedId, so a new notification counts as processed when any
        // handled row has the same user, command, contact type and contact id, whatever its
        // related id.
        boolean processed = isProcessed(notify.getUserId(), notify.getCmd(), notify.getContactType(), notify.getContactId());
        // One NTPTime reading feeds both timestamps, so a new row starts with addTime equal to
        // updateTime.
        long now = NTPTime.now();
        notify.setAddTime(now);
        notify.setUpdateTime(now);
        notify.setProcessed(processed);
        dao.insert(notify);
    }

    @Override
    public boolean isProcessed(String userId, String cmd) {
        // With the contact fields null, no extra condition is added, and any processed row for the
        // user and command counts.
        return isProcessed(userId, cmd, null, null, null);
    }

    @Override
    public boolean isProcessed(String userId, String cmd, Long contactType, String contactId) {
        return isProcessed(userId, cmd, contactType, contactId, null);
    }

    @Override
    public boolean isProcessed(String userId, String cmd, Long contactType, String contactId, String relatedId) {
        QueryBuilder<SystemNotify> qb = dao.queryBuilder();
        qb.where(SystemNotifyDao.Properties.UserId.eq(userId), SystemNotifyDao.Properties.Cmd.eq(cmd), SystemNotifyDao.Properties.Processed.eq(true));
        // Narrowing needs both contactType and contactId. If either is null, relatedId is ignored
        // too and only user and command filter. Example: (u, c, 3L, "x", null) adds type 3 and id
        // "x"; (u, c, null, "x", "r") adds nothing.
        if (contactType != null && contactId != null && relatedId != null) {
            qb.and(SystemNotifyDao.Properties.ContactType.eq(contactType.longValue()), SystemNotifyDao.Properties.ContactId.eq(contactId), SystemNotifyDao.Properties.RelatedId.eq(relatedId));
        }
        if (contactType != null && contactId != null && relatedId == null) {
            qb.and(SystemNotifyDao.Properties.ContactType.eq(contactType.longValue()), SystemNotifyDao.Properties.ContactId.eq(contactId));
        }
        // forCurrentThread gives a query instance for the calling thread; any non-empty result
        // means processed.
        List<SystemNotify> list = qb.build().forCurrentThread().list();
        return list.size() > 0;
    }

    @Override
    public void processed(String userId, String cmd) {
        processed(userId, cmd, null, null);
    }

    @Override
    public void processed(String userId, String cmd, Long contactType, String contactId) {
        processed(userId, cmd, contactType, contactId, null);
    }

    @Override
    public void processed(SystemNotify notify) {
        // Unlike add, this passes relatedId, so the marking is narrowed by all three contact
        // fields when the notification carries them.
        processed(notify.getUserId(), notify.getCmd(), notify.getContactType(), notify.getContactId(), notify.getRelatedId());
    }

    @Override
    public void processed(String userId, String cmd, Long contactType, String contactId, String relatedId) {
        QueryBuilder<SystemNotify> qb = dao.queryBuilder();
        // Only rows not yet processed are selected, so repeating the call on the same keys changes
        // nothing more.
        qb.where(SystemNotifyDao.Properties.UserId.eq(userId), SystemNotifyDao.Properties.Cmd.eq(cmd), SystemNotifyDao.Properties.Processed.eq(false));
        if (contactType != null && contactId != null && relatedId != null) {
            qb.and(SystemNotifyDao.Properties.ContactType.eq(contactType.longValue()), SystemNotifyDao.Properties.ContactId.eq(contactId), SystemNotifyDao.Properties.RelatedId.eq(relatedId));
        }
        if (contactType != null && contactId != null && relatedId == null) {
            qb.and(SystemNotifyDao.Properties.ContactType.eq(contactType.longValue()), SystemNotifyDao.Properties.ContactId.eq(contactId));
        }
        // One timestamp is taken before the loop, so all rows marked together share the same
        // updateTime.
        long now = NTPTime.now();
        List<SystemNotify> list = qb.build().forCurrentThread().list();
        for (SystemNotify notify : list) {
            notify.setUpdateTime(now);
            notify.setProcessed(true);
        }
        // updateInTx writes the whole batch in one transaction.
        dao.updateInTx(list);
    }
}
