/*
 * Stores user relationship rows matched by owning user id, user name and domain. addOrUpdate
 * reuses an existing match before insertOrReplace. Lookups return the first matching row, or null
 * when none match.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.greendao.dbInf.IUserRelationShipService;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.UserRelationShip;
import greendao.gen.UserRelationShipDao;

import java.util.List;

/**
 * UserRelationShip 数据模型 实现
 */
public class UserRelationShipService implements IUserRelationShipService {

    /**
     * Set once by the constructor and used by every method.
     */
    private UserRelationShipDao dao = null;

    /**
     * 外层调用方不应该对这个构造进行判空
     * @param session
     * @throws Exception
     */
    public UserRelationShipService(DaoSession session) throws Exception {
        if(session == null)
            throw new Exception("GroupMessageService can't create by null session");
        dao = session.getUserRelationShipDao();
    }

    @Override
    public List<UserRelationShip> getAllUserRelationShip(String userId) {
        // Every relationship stored for this user, in no set order.
        return dao.queryBuilder().where(UserRelationShipDao.Properties.UserId.eq(userId)).build().forCurrentThread().list();
    }

    @Override
    public void addOrUpdate(String userId, UserRelationShip ship) {
        // The existing row is found by the owning user plus the entity's own name and domain; when
        // present, the incoming values are copied onto it and it is saved instead.
        UserRelationShip temp = getUserRelationShip(userId, ship.getUserName(), ship.getDomain());
        if(temp != null){
            ReflectionUtil.copyProperties(ship, temp);
            ship = temp;
        }
        dao.insertOrReplace(ship);

    }

    /**
     * 根据用户关系信息，获取用户关系
     * @param userId
     * @param userName
     * @param domain
     * @return
     */
    public UserRelationShip getUserRelationShip(String userId, String userName,  String domain){
        // All matches are loaded and the first is taken, so duplicates raise no error; with no
        // order set, the database decides which duplicate wins.
        List<UserRelationShip> objs = dao.queryBuilder()
                .where(UserRelationShipDao.Properties.UserId.eq(userId),
                        UserRelationShipDao.Properties.Domain.eq(domain),
                        UserRelationShipDao.Properties.UserName.eq(userName)).list();
        if(GeneralUtils.isNotNull(objs) && objs.size() > 0){
            return objs.get(0);
        }
        return null;
    }
    
    @Override
    public UserRelationShip getUserRelationShipByUserName( String userName,  String domain){
        // No user filter: this searches all users' rows and returns the first with this name and
        // domain.
        List<UserRelationShip> objs = dao.queryBuilder()
                .where(UserRelationShipDao.Properties.Domain.eq(domain),
                        UserRelationShipDao.Properties.UserName.eq(userName)).list();
        if(GeneralUtils.isNotNull(objs) && objs.size() > 0){
            return objs.get(0);
        }
        return null;
    }

}
