/*
 * Carries one entry of a contact or group search result and builds display strings from its name
 * fields. getSampleShowName branches on type, while getMatchName and getGroupUserDescrip branch on
 * dimensionality, one of the MATCH_* codes. getShowDescrip joins getGroupUserShowName with those
 * two so the matched field is not printed twice. Every emptiness check goes through
 * GeneralUtils.isNotNullOrEmpty, and clone returns a field-by-field copy whose moreSearchResult
 * starts as a new empty list.
 */
package com.talvino.inner.bean.chating;

import com.prirator.android.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllStaffSearchResultInfo implements Cloneable {
  /**
   * 1：搜索关键字名字匹配
   */
  public static final int MATCH_NAME = 1;
  /**
   * 2：搜索关键字昵称匹配
   */
  public static final int MATCH_USER_NICKNAME = 2;
  /**
   * 3：搜索关键字用户别名匹配
   */
  public static final int MATCH_USER_ALIAS = 3;
  /**
   * 4：搜索关键字备注匹配
   */
  public static final int MATCH_REMAKE = 4;
  /**
   * 5：搜索关键字群昵称匹配
   */
  public static final int MATCH_GROUP_NICK_NAME = 5;
  /**
   * 6：搜索关键字群名匹配
   */
  public static final int MATCH_GROUP_NAME = 6;


  /**
   * getSampleShowName handles this type exactly like 0, returning the first non-empty of remake,
   * userAlias, nickName and name.
   */
  public static final int ALL_STAFF_TYPE = 100;
  public static final int GROUP_USER_TYPE = 11;

  private String id;
  /**
   * Compared in getSampleShowName against 0, ALL_STAFF_TYPE and three MATCH_* codes; any other
   * value makes that method return an empty string.
   */
  private int type;
  private String name;
  private String nickName;
  private String userAlias;
  private String remake;
  private String groupNickName;
  private String groupName;

  private String iconUr;
  //    Department	部门信息
  private String departInfo;
  /**
   * The three maps are only stored and returned here, and clone leaves the copy pointing at the
   * same map instances.
   */
  private Map<Integer, List<String>> initials;
  private Map<Integer, List<String>> quanpin;
  private Map<Integer, List<String>> chinese;

  // 维度  1:名字匹配  2：昵称匹配 3：别名匹配 4：备注名匹配 5：群昵称匹配 6：群名匹配
  private int dimensionality;
  private boolean showCutLine;


  /**
   * Starts as an empty list so callers can add to it without a null check; clone swaps in a fresh
   * list so the copy does not share it.
   */
  private List<AllStaffSearchResultInfo> moreSearchResult = new ArrayList<>();

  public List<AllStaffSearchResultInfo> getMoreSearchResult() {
    return moreSearchResult;
  }

  public void setMoreSearchResult(List<AllStaffSearchResultInfo> moreSearchResult) {
    this.moreSearchResult = moreSearchResult;
  }

  public boolean isShowCutLine() {
    return showCutLine;
  }

  public void setShowCutLine(boolean showCutLine) {
    this.showCutLine = showCutLine;
  }

  public int getDimensionality() {
    return dimensionality;
  }

  public void setDimensionality(int dimensionality) {
    this.dimensionality = dimensionality;
  }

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

  public String getRemake() {
    return remake;
  }

  public void setRemake(String remake) {
    this.remake = remake;
  }

  public String getGroupNickName() {
    return groupNickName;
  }

  public void setGroupNickName(String groupNickName) {
    this.groupNickName = groupNickName;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getIconUr() {
    return iconUr;
  }

  public void setIconUr(String iconUr) {
    this.iconUr = iconUr;
  }

  public String getDepartInfo() {
    return departInfo;
  }

  public void setDepartInfo(String departInfo) {
    this.departInfo = departInfo;
  }

  public Map<Integer, List<String>> getInitials() {
    return initials;
  }

  public void setInitials(Map<Integer, List<String>> initials) {
    this.initials = initials;
  }

  public Map<Integer, List<String>> getQuanpin() {
    return quanpin;
  }

  public void setQuanpin(Map<Integer, List<String>> quanpin) {
    this.quanpin = quanpin;
  }

  public Map<Integer, List<String>> getChinese() {
    return chinese;
  }

  public void setChinese(Map<Integer, List<String>> chinese) {
    this.chinese = chinese;
  }

  /**
   * MATCH_REMAKE and MATCH_USER_ALIAS return name unchanged. 0 or ALL_STAFF_TYPE walks remake,
   * then userAlias (shown as alias(nick) when nickName exists), then nickName, then name.
   * MATCH_NAME prefers remake and falls back to groupName. Other types, or a 0 entry with all four
   * fields empty, give an empty string. Example: type 100, empty remake, userAlias A and nickName
   * B return A(B).
   */
  public String getSampleShowName() {

    if (type == MATCH_REMAKE) {
      return name;
    }

    if (type == 0 || type == ALL_STAFF_TYPE) {
      if (GeneralUtils.isNotNullOrEmpty(remake)) {
        return remake;
      } else if (GeneralUtils.isNotNullOrEmpty(userAlias)) {
        if (GeneralUtils.isNotNullOrEmpty(nickName)) {
          return userAlias + "(" + nickName + ")";
        } else {
          return userAlias;
        }
      } else if (GeneralUtils.isNotNullOrEmpty(nickName)) {
        return nickName;
      } else if (GeneralUtils.isNotNullOrEmpty(name)) {
        return name;
      }
    } else if (type == MATCH_NAME) {
      if (GeneralUtils.isNotNullOrEmpty(remake)) {
        return remake;
      }
      return groupName;
    } else if (type == MATCH_USER_ALIAS) {
      return name;
    }
    return "";
  }


  /**
   * Follows the same priority chain as the type 0 branch above but ignores type. The result is
   * therefore never null, and it is empty only when remake, userAlias, nickName and name are all
   * null or empty.
   */
  public String getGroupUserShowName() {
    if (GeneralUtils.isNotNullOrEmpty(remake)) {
      return remake;
    } else if (GeneralUtils.isNotNullOrEmpty(userAlias)) {
      if (GeneralUtils.isNotNullOrEmpty(nickName)) {
        return userAlias + "(" + nickName + ")";
      } else {
        return userAlias;
      }
    } else if (GeneralUtils.isNotNullOrEmpty(nickName)) { //group user nickname
      return nickName;
    } else if (GeneralUtils.isNotNullOrEmpty(name)) { //group user name
      return name;
    }
    return "";
  }

  /**
   * 群聊天,更多群搜索显示成员数据，第一条数据的显示内容
   */
  public String getMatchName() {
    // Returns the raw field that dimensionality marks as matched. The nickname and alias codes
    // share a branch that shows alias(nick) when an alias exists and otherwise nickName, which may
    // be null. MATCH_GROUP_NAME and unknown values give an empty string.
    switch (dimensionality) {
      case MATCH_NAME:
        return name;
      case MATCH_USER_NICKNAME:
      case MATCH_USER_ALIAS:
        if (GeneralUtils.isNotNullOrEmpty(userAlias)) {
          if (GeneralUtils.isNotNullOrEmpty(nickName)) {
            return userAlias + "(" + nickName + ")";
          } else {
            return userAlias;
          }
        }
        return nickName;
      case MATCH_GROUP_NAME:
        return "";
      case MATCH_REMAKE:
        return remake;
      case MATCH_GROUP_NICK_NAME:
        return groupNickName;
    }
    return "";
  }

  /**
   * 群聊天　更多群列表显示 的完整内容备注
   */
  public String getShowDescrip() {

    // equals cannot throw here because getGroupUserShowName never returns null, even when
    // getMatchName does. Example: dimensionality MATCH_USER_NICKNAME, no remake or alias, nickName
    // N: both sides give N, so the result is just 包含：N.
    boolean equals = getGroupUserShowName().equals(getMatchName());
    if (equals) {
      return ("包含：" + getGroupUserShowName());
    } else {
      // Example: remake X, dimensionality MATCH_NAME and name u1 give 包含：X  [帐号：u1].
      String groupUserDescrip = getGroupUserDescrip();
      return ("包含：" + getGroupUserShowName() + "  " + groupUserDescrip);
    }
  }

  /**
   * 群聊天　更多群列表显示 的完整内容备注去除相重复数据后
   */
  public String getGroupUserDescrip() {
    // Labels the same field that getMatchName picks. A null field is concatenated as the text
    // null, and MATCH_GROUP_NAME or an unknown dimensionality adds nothing.
    switch (dimensionality) {
      case MATCH_NAME:
        return "[帐号：" + name + "]";
      case MATCH_USER_NICKNAME:
      case MATCH_USER_ALIAS:
        if (GeneralUtils.isNotNullOrEmpty(userAlias)) {
          if (GeneralUtils.isNotNullOrEmpty(nickName)) {
            return "[姓名：" + userAlias + "(" + nickName + ")]";
          } else {
            return "[姓名：" + userAlias + "]";
          }
        }
        return "[姓名：" + nickName + "]";
      case MATCH_GROUP_NAME:
        return "";
      case MATCH_REMAKE:
        return "[备注：" + remake + "]";
      case MATCH_GROUP_NICK_NAME:
        return "[群昵称：" + groupNickName + "]";
    }
    return "";
  }

  @Override
  public AllStaffSearchResultInfo clone() {
    AllStaffSearchResultInfo o = null;
    try {
      o = (AllStaffSearchResultInfo) super.clone();
      // super.clone copied the list reference, so it is replaced here; otherwise adding results to
      // the copy would also add them to the original.
      o.setMoreSearchResult(new ArrayList<AllStaffSearchResultInfo>());
    } catch (CloneNotSupportedException e) {
      // Object.clone throws this only for classes that are not Cloneable; if it is reached, clone
      // returns null.
      e.printStackTrace();
    }
    return o;
  }

}
