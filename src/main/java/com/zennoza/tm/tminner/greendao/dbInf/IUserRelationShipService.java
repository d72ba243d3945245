/*
 * Declares per-user storage for greendao UserRelationShip records: save one, list all for a
 * userId, or fetch one by user name.
 */
package com.zennoza.tm.tminner.greendao.dbInf;

import greendao.gen.UserRelationShip;

import java.util.List;

public interface IUserRelationShipService {

    public void addOrUpdate(String userId, UserRelationShip relationShip);

    public List<UserRelationShip> getAllUserRelationShip(String userId);

    public UserRelationShip getUserRelationShipByUserName(String userId, String userNmae);

}
