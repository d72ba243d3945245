/*
 * Serializable message carrying an int code and a greendao Group. The only constructor takes both,
 * and the setters can replace either one afterwards.
 */
package com.talvino.inner.bean.event;

import greendao.gen.Group;

import java.io.Serializable;

/**
 * 群事件
 */
public class GroupOperationEvent implements Serializable {

  // 本人被踢出群
  public static final int KICK_OUT_GROUP = 201704192;
  public static final int SELF_DISABLE_GROUP = 201704190;
  // 本人退出群
  public static final int SELF_EXIT_GROUP = 201704191;
  public static final int OTHER_DISABLE_GROUP = 201704193;
  // 更新群信息
  public static final int UPDATE_GROUP_INFO = 201704194;
  // 更新群状态信息
  public static final int UPDATE_GROUP_STATUS = 201704195;
  // 删除群用户失败
  public static final int UPDATE_GROUP_USER_DELETE_FAIL = 201802226;
  // 删除群管理员失败
  public static final int UPDATE_GROUP_MANAGER_DELETE_FAIL = 201802227;


  private int eventCode;
  private Group group;

  /**
   * Takes the code first and the group second; with no no-argument constructor, both must be
   * supplied at creation, though group may be null.
   */
  public GroupOperationEvent(int eventCode , Group group) {
    this.group = group;
    this.eventCode = eventCode;
  }

  public void setEventCode(int eventCode) {
    this.eventCode = eventCode;
  }

  public void setGroup(Group group) {
    this.group = group;
  }

  public int getEventCode() {
    return eventCode;
  }

  public Group getGroup() {
    return group;
  }
}
