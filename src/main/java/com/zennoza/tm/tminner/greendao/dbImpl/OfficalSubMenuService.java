/*
 * Stores and reads official-account sub-menu rows through a greenDAO OfficialAccountSubMenuDao
 * taken from the session given to the constructor. Lookups filter on user id, first-menu id and
 * menu id. addOrUpdate calls getSubMenu first; when a row matches, it writes the loaded entity
 * instead of the incoming one, so a repeat save acts on that match rather than adding a fresh
 * object. Deletes run as bulk SQL statements.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IOfficalSubMenuService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;

import greendao.gen.DaoSession;
import greendao.gen.OfficialAccountSubMenu;
import greendao.gen.OfficialAccountSubMenuDao;
import greendao.gen.OfficialAccountSubMenuDao.Properties;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class OfficalSubMenuService implements IOfficalSubMenuService {
    private OfficialAccountSubMenuDao dao = null;

    /**
     * A null session is rejected here, so dao is set on every instance that gets constructed.
     */
    public OfficalSubMenuService(DaoSession daoSession) throws Exception {
        if (daoSession == null) {
            throw new Exception("can't open greendao with null session");
        }
        dao = daoSession.getOfficialAccountSubMenuDao();
    }

    @Override
	public List<OfficialAccountSubMenu> getSubMenuList(String userId,
			String firstMenuId) {
		QueryBuilder<OfficialAccountSubMenu> queryBuilder = dao.queryBuilder();
		queryBuilder.where(Properties.UserId.eq(userId),
				Properties.FirstMenuId.eq(firstMenuId));
		return queryBuilder.build().forCurrentThread().list();
	}

	@Override
	public void addOrUpdate(OfficialAccountSubMenu subMenu) {
		// Mind the argument order: getSubMenu takes the first-menu id as its second argument and
		// the sub-menu's own menu id as its third.
		OfficialAccountSubMenu oldOne = getSubMenu(subMenu.getUserId(),
				subMenu.getFirstMenuId(), subMenu.getMenuId());
		if (oldOne != null) {
			ReflectionUtil.copyProperties(subMenu, oldOne);
			subMenu = oldOne;
		}
		dao.insertOrReplace(subMenu);
	}

	@Override
	public OfficialAccountSubMenu getSubMenu(String userId, String menuId,String subMenuId) {
		QueryBuilder<OfficialAccountSubMenu> queryBuilder = dao.queryBuilder();
		queryBuilder.where(Properties.UserId.eq(userId),
				Properties.FirstMenuId.eq(menuId),
				Properties.MenuId.eq(subMenuId)).orderDesc(Properties.Id);
		List<OfficialAccountSubMenu> subMenus = queryBuilder.build()
				.forCurrentThread().list();
		if (subMenus != null && subMenus.size() > 0) {
			return subMenus.get(0);
		}
		return null;
	}

	@Override
	public void deleteOfficialSubMenu(String officialAccountId) {
		QueryBuilder<OfficialAccountSubMenu> queryBuilder = dao.queryBuilder();
		// Matches the given id against the Index column; executeDeleteWithoutDetachingEntities
		// leaves entities that were already loaded in the session's identity scope.
		queryBuilder.where(Properties.Index.eq(officialAccountId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	@Override
	public void deleteAll() {
		dao.deleteAll();
	}
}
