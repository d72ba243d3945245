/*
 * Stores and reads device messages through one greenDAO DAO, which the constructor takes from the
 * session. A message is looked up by the pair of user id and server message id. add refuses a pair
 * that already exists. update and setMsgPlay change a stored row only when it is found.
 * addOrUpdate merges the incoming message into the stored row before writing. The read methods
 * either count rows or return pages ordered by timestamp from newest to oldest.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.DaoSession;
import greendao.gen.DeviceMessage;
import greendao.gen.DeviceMessageDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 设备消息的数据库操作类
 * 
 */
public class DeviceMessageService {

  /**
   * Set once in the constructor, which rejects a null session, so every method can use it without
   * a null check.
   */
  private DeviceMessageDao dao = null;

  public DeviceMessageService(DaoSession session) throws Exception {
    if (null == session) {
      throw new Exception("PersonMessageService can't creat by invalid session");
    }
    dao = session.getDeviceMessageDao();
  }

  /**
   * 判断消息是否存在
   *
   * @param userId
   * @param svrMsgId
   * @return
   */
  public boolean isExist(String userId, String svrMsgId) {
    // Counts rows matching both user id and server message id; a null argument makes that
    // condition match nothing in SQL.
    QueryBuilder<DeviceMessage> queryBuilder = dao.queryBuilder();
    queryBuilder.where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.SvrMsgId.eq(svrMsgId));
    return queryBuilder.count() > 0;
  }

  /**
   * 添加消息
   *
   * @param message
   * @return
   */
  public boolean add(DeviceMessage message) {
    // 已存在则不添加
    if (this.isExist(message.getUserId(), message.getSvrMsgId())) {
      // A duplicate pair returns false without writing anything. On insert, greenDAO returns the
      // new row id, which is compared with zero below.
      return false;
    }
    dao.queryBuilder();
    return dao.insert(message) > 0;
  }

  /**
   * 根据当前消息svrMsgId更新消息信息
   *
   * @param message
   */
  public void update(DeviceMessage message) {
    // unique() returns null when no row matches, and the method then does nothing. It throws a
    // greenDAO exception if more than one row has the same pair.
    QueryBuilder<DeviceMessage> query = dao.queryBuilder();
    query.where(DeviceMessageDao.Properties.UserId.eq(message.getUserId()),
        DeviceMessageDao.Properties.SvrMsgId.eq(message.getSvrMsgId()));
    DeviceMessage ptMessage = query.build().forCurrentThread().unique();
    if (GeneralUtils.isNotNull(ptMessage)) {
      // 复制 之前的的属性
      ReflectionUtil.copyProperties(message, ptMessage);
      dao.update(ptMessage);
    }
  }

  /**
   * 未读消息统计
   *
   * @param userId
   * @param fromEquipment
   * @param time
   * @return
   */
  public int unReadCount(String userId, String fromEquipment, long time) {
    // FromEquipment.in with a single value behaves like equality. Only rows with a timestamp
    // strictly later than time are counted. For example, time 1000 counts 1001 but not 1000. The
    // long count is cast to int.
    QueryBuilder<DeviceMessage> queryBuilder = dao.queryBuilder();
    queryBuilder.where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.FromEquipment.in(fromEquipment),
    		DeviceMessageDao.Properties.Timestamp.gt(time));
    return (int) queryBuilder.count();
  }

  /**
   * Returns the first row for the pair. When the list is empty, the second unique() query also
   * finds nothing and returns null.
   */
  public DeviceMessage findMessage(String userId, String svrMsgId) {
    QueryBuilder<DeviceMessage> query = dao.queryBuilder();
    query.where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.SvrMsgId.eq(svrMsgId));
    List<DeviceMessage> list = query.build().forCurrentThread().list();
    if (null != list && list.size() > 0) {
      return list.get(0);
    } else {
      return query.build().forCurrentThread().unique();
    }
  }

  /**
   * 添加或更新消息
   *
   * @param message
   */
  public DeviceMessage addOrUpdate(DeviceMessage message) {
    // A null message returns null with no database access.
    if (GeneralUtils.isNull(message)) {
      return null;
    }
    // If a row is found, the loaded entity already holds the stored key, so insertOrReplace below
    // replaces that row instead of adding a second one. sendStatus is set again after the
    // reflective copy so that the incoming value is the one kept.
    DeviceMessage ptMessage = findMessage(message.getUserId(), message.getSvrMsgId());
    if (ptMessage != null) {
      // 复制之前的属性到当前的实体,sendStatus属性使用最新的状态
      ReflectionUtil.copyProperties(message, ptMessage);
      ptMessage.setSendStatus(message.getSendStatus());
      message = ptMessage;
    }
    dao.insertOrReplace(message);
    return message;
  }

  /**
   * 标记消息为听过
   *
   * @param userId
   * @param svrMsgId
   */
  public void setMsgPlay(String userId, String svrMsgId) {
    // Only an existing row is marked played. A missing pair is ignored, and more than one matching
    // row makes unique() throw.
    DeviceMessage ptMessage = dao.queryBuilder()
        .where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.SvrMsgId.eq(svrMsgId)).build().forCurrentThread()
        .unique();
    if (ptMessage != null) {
      ptMessage.setPlay(true);
      dao.update(ptMessage);
    }
  }

  /**
   * 根据userId、chatType获取消息，并返回size条数据（按timestamp时间倒序获取）
   *
   * @param userId
   * @param groupTypes
   * @param size
   * @return
   */
  public List<DeviceMessage> getMessages(String userId, Integer groupTypes, Integer size) {
    // groupTypes is compared with the ChatType column. With size 20, the result is the 20 newest
    // rows of that type for the user.
    QueryBuilder<DeviceMessage> queryBuilder = dao.queryBuilder();

    queryBuilder.where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.ChatType.eq(groupTypes));
    queryBuilder.orderDesc(DeviceMessageDao.Properties.Timestamp);
    queryBuilder.limit(size);
    return queryBuilder.build().list();
  }

  /**
   * 根据用户标识、时间戳以及size，获取size条历史消息
   *
   * @param userId 用户标识
   * @param timestamp 时间戳
   * @return 按降序排列，timestamp小于参数中timestamp，然后取前size条数据
   */
  public List<DeviceMessage> getMessagesByTime(String userId, long timestamp, Integer size) {
    // Timestamp must be strictly earlier than the argument, so passing the oldest timestamp
    // already shown returns the next older page without repeating that row.
    QueryBuilder<DeviceMessage> queryBuilder = dao.queryBuilder();
    queryBuilder.where(DeviceMessageDao.Properties.UserId.eq(userId), DeviceMessageDao.Properties.Timestamp.lt(timestamp));
    queryBuilder.orderDesc(DeviceMessageDao.Properties.Timestamp);
    queryBuilder.limit(size);
    return queryBuilder.build().list();
  }

  /**
   * limit(1) means unique() never sees more than one row. It returns the newest message, or null
   * when the user has none.
   */
  public DeviceMessage getLastDeviceMsg(String uid) {
    QueryBuilder<DeviceMessage> builder = dao.queryBuilder();
    builder.where(DeviceMessageDao.Properties.UserId.eq(uid));
    builder.orderDesc(DeviceMessageDao.Properties.Timestamp);
    return builder.limit(1).build().forCurrentThread().unique();
  }
}
