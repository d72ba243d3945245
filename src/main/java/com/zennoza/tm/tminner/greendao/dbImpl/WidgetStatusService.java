/*
 * Wraps the WidgetStatus DAO obtained from a greenDAO session, and refuses to be built without a
 * session.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import greendao.gen.DaoSession;
import greendao.gen.WidgetStatusDao;

/**
 * Widget 登录状态表
 */
public class WidgetStatusService {

    private final WidgetStatusDao dao;

    public WidgetStatusService(DaoSession session) throws Exception {
        if (session == null) {
            throw new Exception("can't open greendao with null session");
        }
        dao = session.getWidgetStatusDao();
    }
}
