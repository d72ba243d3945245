/*
 * Mutable, Serializable holder for one local search hit of any kind, together with the pinyin and
 * text lists used to match a query against it. A clone shares the same three list objects with the
 * original: changing a list's contents through either one is seen by both, but assigning a new
 * list to one is not.
 */
package com.talvino.inner.bean.chating;

import java.io.Serializable;
import java.util.List;

/**
 * 本地搜索结果. type: 0 用户, 1 群, 3 公众号, 4 我的设备; quanpin, initials 和 chinese 是匹配用的全拼,
 * 首字母和原文. clone() 是浅拷贝.
 */
public class SearchResultInfo implements Serializable, Cloneable {

    private String id;
    private int type;
    private String name;
    private String nickName;
    private String userAlias;
    private String remake;
    private String groupName;
    private String groupNickName;
    private String iconUrl;
    private String departInfo;
    /**
     * 群成员身份: 2 群主, 1 管理员, 0 成员
     */
    private long userType;
    /**
     * 不可选时为 false, 例如已在群里的成员
     */
    private boolean enable = true;
    /**
     * The three matching lists stay null until set. Each setter stores the caller's list object
     * itself, not a copy.
     */
    private List<String> quanpin;
    private List<String> initials;
    private List<String> chinese;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDepartInfo() {
        return departInfo;
    }

    public void setDepartInfo(String departInfo) {
        this.departInfo = departInfo;
    }

    public long getUserType() {
        return userType;
    }

    public void setUserType(long userType) {
        this.userType = userType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<String> getQuanpin() {
        return quanpin;
    }

    public void setQuanpin(List<String> quanpin) {
        this.quanpin = quanpin;
    }

    public List<String> getInitials() {
        return initials;
    }

    public void setInitials(List<String> initials) {
        this.initials = initials;
    }

    public List<String> getChinese() {
        return chinese;
    }

    public void setChinese(List<String> chinese) {
        this.chinese = chinese;
    }

    @Override
    public SearchResultInfo clone() {
        try {
            return (SearchResultInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
