/*
 * Persists official-account menu rows through a greenDAO OfficialMenuDao, matching them by user
 * id, official-account id and menu id. addOrUpdateMenu reuses getOfficialMenu, so a save that
 * finds a match writes the loaded entity rather than a new one. Deletes work per account or over
 * the whole table.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IOfficalMenuService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.OfficialMenu;
import greendao.gen.OfficialMenuDao;
import greendao.gen.OfficialMenuDao.Properties;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class OfficialMenuService implements IOfficalMenuService {
    private OfficialMenuDao dao = null;

    public OfficialMenuService(DaoSession daoSession) throws Exception {
        if (daoSession == null) {
            throw new Exception("can't open greendao with null session");
        }
        dao = daoSession.getOfficialMenuDao();
    }

    @Override
    public void addOrUpdateMenu(OfficialMenu menu) {
        OfficialMenu oldOne = getOfficialMenu(menu.getUserId(), menu.getOfficialAccountId(), menu.getMenuId());
        if(oldOne != null){
            ReflectionUtil.copyProperties(menu, oldOne);
            menu = oldOne;
        }
        dao.insertOrReplace(menu);
    }

    @Override
    public OfficialMenu getOfficialMenu(String userId,String officalAccountId,String menuId) {
        QueryBuilder<OfficialMenu> queryBuilder = dao.queryBuilder();
        // With limit(1), unique() returns at most one matching row, chosen without a defined
        // order, and null when none match.
        return queryBuilder.where(Properties.UserId.eq(userId),
                Properties.OfficialAccountId.eq(officalAccountId),
                Properties.MenuId.eq(menuId)).limit(1).build().forCurrentThread().unique();
    }

	@Override
	public List<OfficialMenu> getOfficialMenus(String userId, String officalAccountId) {
		QueryBuilder<OfficialMenu> queryBuilder = dao.queryBuilder();
		return queryBuilder.where(Properties.UserId.eq(userId), Properties.OfficialAccountId.eq(officalAccountId)).build()
				.forCurrentThread().list();
	}

	@Override
	public void deleteMenus(String officialAccountId) {
		// Removes one account's menus for every user, since the filter has no user id, in a single
		// DELETE that leaves already loaded entities in the session.
		dao.queryBuilder().where(Properties.OfficialAccountId.eq(officialAccountId)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	@Override
	public void deleteAll() {
		dao.deleteAll();
	}

}
