/*
 * Serializable, read-only holder for one user search hit: ids, username, nickname, alias, display
 * name, department and avatar fields. The class has getters only and never sets a field itself.
 * userface is an int type code, while facefileid is kept as a string.
 */
package com.talvino.inner.bean.friend;

import java.io.Serializable;

/**
 * 搜索用户结果(/tm/search/user.json 的 users 列表中的一项)
 */
public class AddFriendInfo implements Serializable {

    private String showUserId;
    private String username;
    private String nickname;
    private String userAlias;
    private String showName;
    private String departmentname;
    /**
     * 头像类型, Messages.HeadType 的编号
     */
    private int userface;
    private String facefileid;

    public String getShowUserId() {
        return showUserId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public String getShowName() {
        return showName;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public int getUserface() {
        return userface;
    }

    public String getFacefileid() {
        return facefileid;
    }
}
