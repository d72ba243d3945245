package com.talvino.inner.bean.event;

/**
 * 所有的代理kEvent放在这里，修改为有类型的
 */
public enum Event {
  /**
   * Reordering entries changes ordinal(), and renaming one changes name(). Anything that stores
   * either value must follow these changes.
   */
  HAS_NEW_VERSION, //有新版本

  //登陆 、退出
  LOGOUT_SUCCESS,
  LOGOUT_OUT_TIME,
  //网络状态
  NETWORK_ENABLE,
  NETWORK_DISABLE,
  //联系人改动
  FRIEND_GROUP_UPDATE,
  //业务状态
  FRIEND_SELF_INFO,//修改自己状态
  FRIEND_DETAIL_INFO, //修改好友状态
  //修改备注
  FRIEND_REMARK_UPDATE, // 修改备注
  FRIEND_REMARK_UPDATE_TIME_OUT, //修改备注超时
  UPDATE_USER_SIGNATURE_TIME_OUT, //修改签名超时
  FRIEND_SELF_HEAD_UPDATE, //自己头像更新
  UPDATE_HEAD_FAILED, //自己头像更新失败
  UPDATE_HEAD_FAILED_TIME_OUT, //自己头像更新超时


  //更新分组名
  GROUP_DIVIDE_GROUPS_UPDATE,
  GROUP_DIVIDE_GROUP_SETTING,

  GROUP_USER_SETTING_TIME_OUT,
  GROUP_SETTING_SINGLE,
  //群用户变更



  GROUP_USER_INFO_SINGLE,
  GROUP_USER_INFO,

  LOAD_PHOTO_DIRECTORIES_SUCCESS,

  CONVERSATION_LIST_UPDATE, //会话列表更新


  STRANGER_INFO_UPDATE, //陌生人
  //展示更新信息
  REFRESH_INFO_MSG,


}
